/*
 * Shows a dialog that cannot be cancelled, holding the "MSG" extra of the host activity's intent,
 * and lets the user open the notified event now or keep it for later. "View Now" starts
 * EventDetailsActivity with the event id under "ID", logs the open to Flurry and finishes the host
 * activity. "View Later" adds the id to the shared event notification list and also finishes it,
 * so the host activity ends whichever button is pressed.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.promkitti.impactapp.common.NotificationHandler;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

public class EventNotificationHandler implements NotificationHandler {

    private String id;
    private Activity activity;

    public EventNotificationHandler(Activity activity, String id) {
        this.id = id;
        this.activity = activity;
    }

    public void process() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Turning off cancelling means back and outside taps do not close the dialog, so the user
        // must pick a button and the host activity gets finished.
        builder.setMessage(activity.getIntent().getStringExtra("MSG")).setCancelable(false).setTitle("IMPACT Message");

        builder.setPositiveButton("View Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent eventIntent = new Intent(activity, EventDetailsActivity.class);
                // The outer class name is needed because the click listener's int parameter, also
                // called id, hides the field.
                eventIntent.putExtra("ID", EventNotificationHandler.this.id);
                // The new-task flag lets the details screen start in its own task while the host
                // activity finishes right after.
                eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(eventIntent);

                Map<String, String> params = new HashMap<String, String>();
                params.put("event_id", EventNotificationHandler.this.id);
                // The same open is logged twice: once with the id as an event_id parameter, and
                // once with the id added to the event name.
                FlurryUtil.logEvent("Push: Open Event Id :", params);
                FlurryUtil.logEvent("Push: Open Event Id : "+EventNotificationHandler.this.id);
                activity.finish();
            }
        }).setNegativeButton("View Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                NotificationUtil.getEventNotificationList().addNotification(EventNotificationHandler.this.id);
                activity.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
