/*
 * Both callbacks read the push's type and id through value() and map the type to a details screen
 * through detailsActivity(). A received push starts NotificationActivity, while an opened push
 * starts the details screen or StartActivity. Every intent adds FLAG_ACTIVITY_NEW_TASK, which lets
 * startActivity work from a context that is not an activity.
 */
package com.mobile.promkitti.impactapp;

import android.content.Context;
import android.content.Intent;

import com.mobile.promkitti.impactapp.events.ad.AdDetailActivity;
import com.mobile.promkitti.impactapp.events.detail.EventDetailsActivity;
import com.mobile.promkitti.impactapp.promotion.PromotionDetailActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Handles pushes. A push names its item in its additional data: "type" (event, promotion or ad)
 * and "id"; its body is the message. Received while the app runs, it is shown by
 * NotificationActivity; opened from the tray, it opens the item's details directly.
 */
public class NotificationReceiver implements OneSignal.NotificationOpenedHandler, OneSignal.NotificationReceivedHandler {
    public static final String TYPE = "TYPE";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_PROMOTION = "promotion";
    public static final String TYPE_AD = "ad";

    private final Context context;

    public NotificationReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        OSNotificationPayload payload = notification.payload;
        String type = value(payload, "type");
        String id = value(payload, "id");
        // A received push starts nothing here when Constants.isActive() is false, the type is
        // unknown or the id is missing.
        if (!Constants.isActive() || detailsActivity(type) == null || id == null) {
            return;
        }
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(ActivityParameters.ID, id);
        // The body travels as "MSG" for the handler's dialog.
        intent.putExtra("MSG", payload.body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationPayload payload = result.notification.payload;
        Class<?> details = detailsActivity(value(payload, "type"));
        String id = value(payload, "id");
        Intent intent;
        // A push whose type or id cannot be used still opens the app, through StartActivity.
        if (details == null || id == null) {
            intent = new Intent(context, StartActivity.class);
        } else {
            intent = new Intent(context, details);
            intent.putExtra(ActivityParameters.ID, id);
        }
        // DIRECT is set on both kinds of intent, including the StartActivity fallback.
        intent.putExtra(ActivityParameters.DIRECT, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String value(OSNotificationPayload payload, String key) {
        JSONObject data = payload.additionalData;
        // isNull is true both for a missing key and for a JSON null, so both come back as null.
        // Otherwise optString turns other values into text: {"id": 42} yields "42".
        return data == null || data.isNull(key) ? null : data.optString(key);
    }

    /**
     * Calling equals on the constants lets a null type fall through to null.
     */
    private static Class<?> detailsActivity(String type) {
        if (TYPE_EVENT.equals(type)) {
            return EventDetailsActivity.class;
        } else if (TYPE_PROMOTION.equals(type)) {
            return PromotionDetailActivity.class;
        } else if (TYPE_AD.equals(type)) {
            return AdDetailActivity.class;
        }
        return null;
    }
}
