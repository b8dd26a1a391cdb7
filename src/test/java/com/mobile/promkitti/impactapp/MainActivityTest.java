/*
 * Robolectric tests of the main screen. Each test opens MainActivity in English after
 * TestApp.useBackend, clicks tab buttons or buttons found by their visible label, and checks the
 * fragment shown or the intent started. Because buttons are found by their exact English text, a
 * changed label breaks the lookup. tearDown takes the activity through pause, stop and destroy
 * after every test.
 */
package com.mobile.promkitti.impactapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.events.calendar.CalendarFragment;
import com.mobile.promkitti.impactapp.events.list.EventListFragment;
import com.mobile.promkitti.impactapp.fb.SocialSelectorViewFragment;
import com.mobile.promkitti.impactapp.fb.SocialWebViewActivity;
import com.mobile.promkitti.impactapp.options.FacebookLoginOptionActivity;
import com.mobile.promkitti.impactapp.options.LanguageOptionActivity;
import com.mobile.promkitti.impactapp.options.MoreOptionFragment;
import com.mobile.promkitti.impactapp.options.RecommendFriendsOptionActivity;
import com.mobile.promkitti.impactapp.promotion.PromotionListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
        controller = TestApp.openMain("en");
        activity = controller.get();
        TestApp.currentTab(activity);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Clicks the button at index in R.id.tabs and returns what TestApp.currentTab reports
     * afterwards, which the tests compare with fragment classes.
     */
    private Object tab(int index) {
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(index).performClick();
        return TestApp.currentTab(activity);
    }

    private View button(String label) {
        return find(activity.findViewById(R.id.realtabcontent), label);
    }

    /**
     * Depth-first, pre-order search. A TextView whose text equals label exactly is returned before
     * its children or later siblings are checked, so the first match in child order wins. Null
     * means no view has that text. A Button is a TextView, so buttons match too.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Name of the activity class that clicking the button starts, as TestApp.startedClass reports
     * it.
     */
    private static String startedClass(View button) {
        return TestApp.startedClass(button::performClick);
    }

    @Test
    public void tabsShowTheirFragments() {
        // The first tab's label is read before any click, so the English locale from setUp must
        // already be in effect.
        assertEquals("Events", ((Button) ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(0)).getText());
        assertTrue(tab(1) instanceof CalendarFragment);
        assertTrue(tab(2) instanceof PromotionListFragment);
        assertTrue(tab(3) instanceof SocialSelectorViewFragment);
        assertTrue(tab(4) instanceof MoreOptionFragment);
        // Returning to tab 0 last checks that the Events list comes back after other tabs, not
        // only on first display.
        assertTrue(tab(0) instanceof EventListFragment);
    }

    @Test
    public void socialButtonsOpenTheirPages() {
        tab(3);

        // Facebook must open inside SocialWebViewActivity with its page in the URL extra. For
        // Instagram, only the URL extra is checked.
        Intent facebook = TestApp.started(button("Facebook")::performClick);
        assertEquals(SocialWebViewActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals("http://www.facebook.com/IMPACTvenue", facebook.getStringExtra("URL"));
        assertEquals("https://www.instagram.com/impactvenue",
                TestApp.started(button("Instagram")::performClick).getStringExtra("URL"));
    }

    @Test
    public void moreButtonsReachTheirOptions() {
        tab(4);

        assertEquals(LanguageOptionActivity.class.getName(), startedClass(button("Language / ภาษา")));
        assertEquals(FacebookLoginOptionActivity.class.getName(), startedClass(button("Facebook Login")));
        assertEquals(RecommendFriendsOptionActivity.class.getName(), startedClass(button("Recommend to Friends")));
        // Registers a fake mail app for ACTION_SEND with type plain/text, so the Robolectric
        // package manager has an app for the Feedback intent.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mailApp);
        Intent feedback = TestApp.started(button("Feedback")::performClick);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("appfeedback@venue.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(Uri.parse("http://www.venue.example/"), TestApp.started(button("Website")::performClick).getData());

        // Directions first requests fine location. The test grants it and hands the result to
        // onRequestPermissionsResult itself, then reads the maps intent started from there.
        button("Directions").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent maps = TestApp.started(() -> activity.onRequestPermissionsResult(request.requestCode,
                request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED}));
        // The destination is expected in the daddr query parameter as a name, then '@', then
        // latitude,longitude.
        assertEquals("IMPACT Muang Thong Thani @13.91249,100.547905", maps.getData().getQueryParameter("daddr"));

        button("Version 1.0").performClick();
        assertFalse(activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).contains("language"));
    }
}
