/*
 * Robolectric tests of the splash screen. On launch it must drop stored entries for calendar
 * events that are already past, mark the app active, and start MainActivity and finish after the
 * splash delay. The second test checks that the delayed start waits while the activity is stopped
 * and still happens once it is restarted and resumed.
 */
package com.mobile.promkitti.impactapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startRemovesPastCalendarEntriesAndOpensMainAfterSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ImpactApp);
        TestApp.installSigned();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // EV-1's value begins with a past date and must be removed. EV-2's begins with a
        // far-future date and must stay.
        prefs.edit().putString("EV-1", "20200101:100").putString("EV-2", "29990101:100").commit();

        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();

        assertFalse(prefs.contains("EV-1"));
        assertTrue(prefs.contains("EV-2"));
        assertTrue(Constants.isActive());
        // Two seconds of main-looper time must be enough for the delayed start of MainActivity to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void leavingDuringTheSplashAndReturningStillOpensMain() {
        TestApp.installSigned();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds pass while the activity is stopped, more than the first test needed, yet
        // nothing may start.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.restart().resume();
        // After restart and resume, MainActivity must start within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
