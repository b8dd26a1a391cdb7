/*
 * Tests EventPopupActivity, the popup that the main activity starts for a result, together with
 * its buttons, its per-session blocking and its checkValidity method, which is reached by
 * reflection. setUp resets the activity's static session flags by reflection because they outlive
 * a single test in the same process. Preferences are read straight from the "ImpactApp" file to
 * see what the buttons and the check store. The validity test runs on an activity that was never
 * created, with popups whose dates are hour offsets from the current time.
 */
package com.mobile.promkitti.impactapp.events.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.TestApp;
import com.mobile.promkitti.impactapp.valueobjects.EventPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventPopupActivityTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
        // The popup's session flags live for the process; each test starts a new session.
        for (String flag : new String[]{"isShowing", "isShowAgainInSession"}) {
            Field field = EventPopupActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            // isShowing becomes false and isShowAgainInSession becomes true, which is the state of
            // a fresh session.
            field.set(null, flag.equals("isShowAgainInSession"));
        }
    }

    @Test
    public void popupShowsAfterTheListLoadsAndItsButtonsAct() {
        ActivityController<MainActivity> main = TestApp.openMain("en");
        TestApp.currentTab(main.get());
        // The popup intent is captured so that popups can still be built from it after main is
        // destroyed.
        Intent popupIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        main.pause().stop().destroy();
        assertEquals(EventPopupActivity.class.getName(), popupIntent.getComponent().getClassName());

        EventPopupActivity popup = Robolectric.buildActivity(EventPopupActivity.class, popupIntent).setup().get();
        // Not finishing means the popup was allowed to show.
        assertFalse(popup.isFinishing());
        assertNotNull(((ImageView) popup.findViewById(R.id.eventPopupImage)).getDrawable());

        ImageButton notShowAgain = (ImageButton) popup.findViewById(R.id.donotShowAgainButton);
        // The button toggles: the first click stores notShowAgain as true and swaps in the pressed
        // image, and the second click stores false.
        notShowAgain.performClick();
        assertTrue(prefs(popup).getBoolean("notShowAgain", false));
        assertSame(popup.getDrawable(R.drawable.donotshowagain_b_n).getConstantState(),
                notShowAgain.getDrawable().getConstantState());
        notShowAgain.performClick();
        // The default here is true, so the assertion fails unless false was actually stored.
        assertFalse(prefs(popup).getBoolean("notShowAgain", true));

        popup.findViewById(R.id.eventPopupImage).performClick();
        // Tapping the image returns result code 99 to the caller and closes the popup.
        assertEquals(99, shadowOf(popup).getResultCode());
        assertTrue(popup.isFinishing());
        // A second popup in the same session closes at once with RESULT_OK.
        EventPopupActivity again = Robolectric.buildActivity(EventPopupActivity.class, popupIntent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void dismissEndsPopupsForTheSession() {
        EventPopupActivity popup = Robolectric.buildActivity(EventPopupActivity.class).setup().get();
        assertFalse(popup.isFinishing());

        // The listener is given a null view here.
        popup.popupDismissButtonListener(null);

        assertTrue(popup.isFinishing());
        // After a dismiss, the next popup built in the session finishes immediately.
        assertTrue(Robolectric.buildActivity(EventPopupActivity.class).setup().get().isFinishing());
    }

    @Test
    public void popupClosedWithBackLetsALaterOneShow() {
        ActivityController<EventPopupActivity> popup = Robolectric.buildActivity(EventPopupActivity.class).setup();
        // While the first popup is still showing, a second one finishes at once, and destroying
        // that blocked one does not lift the block.
        ActivityController<EventPopupActivity> blocked = Robolectric.buildActivity(EventPopupActivity.class).setup();
        assertTrue(blocked.get().isFinishing());
        blocked.pause().stop().destroy();
        assertTrue(Robolectric.buildActivity(EventPopupActivity.class).setup().get().isFinishing());

        // Pressing back on the showing popup lifts the block, so the next popup stays open.
        popup.get().onBackPressed();
        popup.pause().stop().destroy();
        assertFalse(Robolectric.buildActivity(EventPopupActivity.class).setup().get().isFinishing());
    }

    @Test
    public void popupValidityFollowsPeriodUpdatesRepeatHoursAndDoNotShowAgain() throws Exception {
        // The activity is built but never created, and serves only as a context for preferences
        // and as the receiver of checkValidity.
        EventPopupActivity activity = Robolectric.buildActivity(EventPopupActivity.class).get();
        SharedPreferences prefs = prefs(activity);
        long now = System.currentTimeMillis();
        long updated = now - 48 * HOUR;

        // A period that starts an hour from now is not valid yet.
        assertFalse(valid(activity, popup(now + HOUR, now + 2 * HOUR, updated)));

        assertTrue(valid(activity, popup(now - HOUR, now + HOUR, updated)));
        // A passing check records the popup's last update time, which is 48 hours ago here.
        assertEquals(updated, prefs.getLong("popupLastUpdateDate", 0));

        prefs.edit().putBoolean("notShowAgain", true).commit();
        // An update time later than the stored one makes the popup valid despite notShowAgain, and
        // clears that flag.
        assertTrue(valid(activity, popup(now - HOUR, now + HOUR, updated + HOUR)));
        assertFalse(prefs.getBoolean("notShowAgain", true));

        prefs.edit().putBoolean("notShowAgain", true).commit();
        // With the same update time and notShowAgain set, the popup is not valid.
        assertFalse(valid(activity, popup(now - HOUR, now + HOUR, updated + HOUR)));

        // The popup was last viewed 25 hours ago, one hour past the 24 repeat hours that popup()
        // sets, so it is due again and notShowAgain is cleared; a second check right after still
        // passes.
        prefs.edit().putLong("popupLastViewDate", now - 25 * HOUR).commit();
        assertTrue(valid(activity, popup(now - HOUR, now + HOUR, updated + HOUR)));
        assertFalse(prefs.getBoolean("notShowAgain", true));
        assertTrue(valid(activity, popup(now - HOUR, now + HOUR, updated + HOUR)));
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("ImpactApp", Context.MODE_PRIVATE);
    }

    private static EventPopup popup(long start, long end, long updated) {
        EventPopup popup = new EventPopup();
        popup.setStartDate(new Date(start));
        popup.setEndDate(new Date(end));
        popup.setLastUpdateDate(new Date(updated));
        popup.setRepeatHours(24);
        return popup;
    }

    /**
     * invoke returns a boxed Boolean, and any exception thrown by checkValidity arrives wrapped in
     * InvocationTargetException.
     */
    private static boolean valid(EventPopupActivity activity, EventPopup popup) throws Exception {
        Method checkValidity = EventPopupActivity.class.getDeclaredMethod("checkValidity", EventPopup.class);
        checkValidity.setAccessible(true);
        return (Boolean) checkValidity.invoke(activity, popup);
    }
}
