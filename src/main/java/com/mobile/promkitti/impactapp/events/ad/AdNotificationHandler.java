/*
 * Shows a dialog for an ad push message, using the host activity's "MSG" extra as its text. "View
 * Now" opens AdDetailActivity with the ad id in a new task, logs analytics and finishes the host;
 * "View Later" adds the id to the pending ad notification list and finishes the host. The dialog
 * cannot be cancelled, so one of the two buttons always ends it.
 */
package com.mobile.promkitti.impactapp.events.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.promkitti.impactapp.ImpactActivity;
import com.mobile.promkitti.impactapp.common.NotificationHandler;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

public class AdNotificationHandler extends ImpactActivity implements NotificationHandler {

	private String id;
	private Activity activity;

	/**
	 * The host activity supplies the dialog context and the message, and it is the activity that
	 * each button finishes.
	 */
	public AdNotificationHandler(Activity activity, String id) {
		this.id = id;
		this.activity = activity;

	}

	public void process() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getIntent().getStringExtra("MSG")).setCancelable(false).setTitle("IMPACT Message");

		builder.setPositiveButton("View Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No "DIRECT" extra is set, so AdDetailActivity keeps its default Back behaviour
				// for this path.
				Intent intent = new Intent(activity, AdDetailActivity.class);
				intent.putExtra("ID", id);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("promo_id", id);
				FlurryUtil.logEvent("Push: Open Ad Id :", map);
				FlurryUtil.logEvent("Push: Open Ad Id : " + id);
				
				activity.finish();
			}
		}).setNegativeButton("View Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// AdDetailActivity removes this id from the same list when the ad is opened.
				NotificationUtil.getAdNotificationList().addNotification(id);
				activity.finish();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();

	}

}
