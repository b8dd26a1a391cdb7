// Stand-in for the OneSignal 3 push SDK: what a notification carries.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String body;
    public JSONObject additionalData;
}
