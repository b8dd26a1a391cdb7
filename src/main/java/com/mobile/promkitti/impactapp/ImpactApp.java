/*
 * Sets up the process once in onCreate, before the first activity runs. It configures OneSignal
 * push handling and Flurry analytics, then hands the list placeholder image to the DataController
 * singleton.
 */
package com.mobile.promkitti.impactapp;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.mobile.promkitti.impactapp.common.DataController;
import com.onesignal.OneSignal;

public class ImpactApp extends Application {

    @Override
    public void onCreate() {

        //One Signal
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);
        // Two separate NotificationReceiver instances are created, one for received and one for
        // opened notifications.
        NotificationReceiver notifReceiver = new NotificationReceiver(getApplicationContext());
        NotificationReceiver notifOpened = new NotificationReceiver(getApplicationContext());
        // With in-focus display set to None, OneSignal does not show notifications that arrive
        // while the app is in front.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(notifOpened)
                .setNotificationReceivedHandler(notifReceiver)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .init();
        // Clears OneSignal notifications left in the tray on each process start.
        OneSignal.clearOneSignalNotifications();

        // With a continue-session time of only 10 milliseconds, nearly every return to the app
        // starts a new Flurry session.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10)
                .withLogEnabled(true)
                .withLogLevel(Log.VERBOSE)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                    }
                })
                .build(this, Constants.FLURRY_API_KEY);

        // Stored on the DataController singleton so it is available before any list is shown.
        Drawable placeholder = ContextCompat.getDrawable(getApplicationContext(), R.drawable.list_placeholder);
        DataController.getInstance().setDummyListImage(placeholder);

        super.onCreate();
    }
}
