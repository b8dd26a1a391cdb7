// Stand-in for the OneSignal 3 push SDK, which needs Google Play services and OneSignal's server.
// It keeps the two handlers that the app registers; a push is delivered by calling them.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

public class OneSignal {

    public enum LOG_LEVEL { NONE, WARN, INFO, DEBUG }

    public enum OSInFocusDisplayOption { None, InAppAlert }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    static NotificationOpenedHandler openedHandler;
    static NotificationReceivedHandler receivedHandler;
    private static Context appContext;
    private static LOG_LEVEL logLevel = LOG_LEVEL.WARN;

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        logLevel = logCatLevel;
    }

    public static Builder startInit(Context context) {
        appContext = context.getApplicationContext();
        return new Builder();
    }

    /** Removes the app's notifications from the tray. */
    public static void clearOneSignalNotifications() {
        if (appContext != null) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    public static class Builder {
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public void init() {
            openedHandler = opened;
            receivedHandler = received;
            if (logLevel.compareTo(LOG_LEVEL.INFO) >= 0) {
                Log.i("OneSignal", "initialised, in-focus display " + displayOption);
            }
        }
    }
}
