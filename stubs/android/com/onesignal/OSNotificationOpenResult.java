// Stand-in for the OneSignal 3 push SDK: a notification opened from the tray.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification = new OSNotification();
}
