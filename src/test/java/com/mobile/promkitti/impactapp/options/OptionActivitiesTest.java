/*
 * Exercises the option screens for language, Facebook login and recommending the app, each built
 * directly with Robolectric while TestApp.useBackend serves data. The language tests check that a
 * choice is written to preferences, to the DataController singleton and to the default Locale.
 * They also check that the main activity reloads its event titles in that language when it
 * resumes. The other tests inspect the intents the option buttons start and the panels or dialogs
 * they show.
 */
package com.mobile.promkitti.impactapp.options;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.mobile.promkitti.impactapp.Constants;
import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.TestApp;
import com.mobile.promkitti.impactapp.common.AmazingListView;
import com.mobile.promkitti.impactapp.common.DataController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionActivitiesTest {

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
    }

    private static String firstEventTitle(MainActivity main) {
        AmazingListView list = (AmazingListView) TestApp.currentTab(main).getView().findViewById(R.id.lsComposer);
        // Position 2 is the first event row, after the ad and traffic rows.
        return ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.titleText)).getText().toString();
    }

    private static String language() {
        // Returns null when no language has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("language", null);
    }

    @Test
    public void choosingALanguageReloadsTheEventsInIt() {
        ActivityController<MainActivity> main = TestApp.openMain("th");
        assertEquals("บางกอก อินเตอร์เนชั่นแนล มอเตอร์โชว์", firstEventTitle(main.get()));
        // Main is only stopped, not destroyed, so restarting it later shows whether it picks up
        // the new language.
        main.pause().stop();
        LanguageOptionActivity options = Robolectric.buildActivity(LanguageOptionActivity.class).setup().get();
        // The check mark sits on the language that main was opened with.
        assertEquals(View.VISIBLE, options.findViewById(R.id.languageThaiChecker).getVisibility());

        options.findViewById(R.id.languageEnglishButton).performClick();

        assertEquals("en", language());
        assertEquals("en", DataController.getInstance().getLanguage());
        // The choice reaches saved preferences, DataController and the JVM default locale.
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals(View.VISIBLE, options.findViewById(R.id.languageEnglishChecker).getVisibility());
        main.restart().start().resume();
        // The wait polls until the reloaded English title replaces the Thai one.
        TestApp.waitFor(() -> "Bangkok International Motor Show".equals(firstEventTitle(main.get())));

        main.pause().stop();
        options.findViewById(R.id.languageThaiButton).performClick();
        assertEquals("th", language());
        main.restart().start().resume();
        TestApp.waitFor(() -> "บางกอก อินเตอร์เนชั่นแนล มอเตอร์โชว์".equals(firstEventTitle(main.get())));
        main.pause().stop().destroy();
    }

    @Test
    public void choosingTheSameLanguageClearsTheCachesWithoutASwitch() throws Exception {
        // Loads today's list so that the calendar brief cache holds EV-103; the yyyyMMdd date is
        // formatted with the default locale.
        DataController.getInstance().getEventList(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals("Book Fair", DataController.getInstance().getCalendarEventBrief("EV-103").getTitle());
        LanguageOptionActivity options = Robolectric.buildActivity(LanguageOptionActivity.class).setup().get();
        // Clears the logs so that only the clicks below are counted.
        ShadowLog.clear();

        options.findViewById(R.id.languageEnglishButton).performClick();
        // Choosing the language already in use sends no FlurryAgent event but still empties the
        // brief cache.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
        assertNull(DataController.getInstance().getCalendarEventBrief("EV-103"));

        options.findViewById(R.id.languageThaiButton).performClick();
        // A real switch logs a FlurryAgent event.
        assertEquals("event: Lang switch to Thai.", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
    }

    @Test
    public void loginShowsTheLogoutPanelAndLogoutTheLoginPanel() {
        FacebookLoginOptionActivity activity = Robolectric.buildActivity(FacebookLoginOptionActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFBLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logoutFBLayout).getVisibility());

        Intent signIn = TestApp.started(() -> activity.fbLoginButtonListener(null));
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
        Activity signInActivity = Robolectric.buildActivity(FacebookActivity.class, signIn).setup().get();
        // Runs the sign-in screen and hands its result code and data back to the option activity,
        // as the system does on return.
        shadowOf(activity).receiveResult(signIn, shadowOf(signInActivity).getResultCode(), shadowOf(signInActivity).getResultIntent());

        assertEquals(View.GONE, activity.findViewById(R.id.loginFBLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoutFBLayout).getVisibility());

        // Logging out swaps the two panels back.
        activity.fbLogoutButtonListener(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFBLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logoutFBLayout).getVisibility());
    }

    @Test
    public void recommendFriendsMailsSharesRatesAndReminds() {
        // Fixes the default locale so that English strings are chosen, since earlier tests can
        // change it.
        Locale.setDefault(Locale.ENGLISH);
        RecommendFriendsOptionActivity activity = Robolectric.buildActivity(RecommendFriendsOptionActivity.class).setup().get();

        Intent mail = TestApp.started(() -> activity.emailFriendsButtonListener(null));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out IMPACT app"));
        Intent share = TestApp.started(() -> activity.shareToFriendsButtonListener(null));
        // Sharing starts a wrapper intent whose EXTRA_INTENT carries the subject.
        assertEquals("IMPACT Muang Thong Thani", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("market://details?id=com.mobile.promkitti.impactapp"),
                TestApp.started(() -> activity.rateAppButtonListener(null)).getData());

        // The reminder opens a rate dialog whose neutral button reads Remind Me Later.
        activity.reminderButtonListener(null);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate This App", shadowOf(reminder).getTitle().toString());
        assertEquals("Remind Me Later", reminder.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }
}
