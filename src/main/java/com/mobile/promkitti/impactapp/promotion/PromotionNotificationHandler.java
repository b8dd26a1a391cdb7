/*
 * Handles a promotion push notification for an activity. process shows a non-cancelable dialog
 * whose text is the MSG extra of the activity's intent. "View Now" opens PromotionDetailActivity
 * for the stored id, logs two analytics events and finishes the activity. "View Later" adds the id
 * to the pending promotion notification list, from which PromotionDetailActivity removes it once
 * opened, and also finishes the activity.
 */
package com.mobile.promkitti.impactapp.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.promkitti.impactapp.common.NotificationHandler;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

public class PromotionNotificationHandler implements NotificationHandler {

    private String id;
    private Activity activity;

    public PromotionNotificationHandler(Activity activity, String id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void process() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getIntent().getStringExtra("MSG"))
                .setCancelable(false)
                .setTitle("Venue Message");
        builder.setPositiveButton("View Now", new DialogInterface.OnClickListener() {
            // The click's int parameter is also named id and shadows the field, hence the
            // qualified PromotionNotificationHandler.this.id.
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(activity, PromotionDetailActivity.class);
                // No DIRECT extra is set, so in the opened screen Back behaves normally.
                intent.putExtra("ID", PromotionNotificationHandler.this.id);
                // NEW_TASK lets the detail screen start even though this activity finishes
                // immediately after.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                Map<String, String> params = new HashMap<String, String>();
                params.put("promo_id", PromotionNotificationHandler.this.id);
                FlurryUtil.logEvent("Push: Open Promotion Id :", params);
                FlurryUtil.logEvent("Push: Open Promotion Id : " + PromotionNotificationHandler.this.id);
                activity.finish();
            }
        })
                .setNegativeButton("View Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NotificationUtil.getPromotionNotificationList().addNotification(PromotionNotificationHandler.this.id);
                        activity.finish();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }
}
