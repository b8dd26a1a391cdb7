/*
 * Offers ways to promote the app. The user can email a Play Store link, share a titled link with
 * an image through ShareUtils, open the store's rating page, or see a rating reminder dialog.
 * Message text follows the default Locale: Thai when its language is "th", English otherwise.
 * LanguageOptionActivity sets that default when the language changes.
 */
package com.mobile.promkitti.impactapp.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mobile.promkitti.impactapp.ImpactActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.ShareUtils;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.Utility;

import java.util.Locale;

public class RecommendFriendsOptionActivity extends ImpactActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any view lookup in this activity.
		refresh();
	}

	public void emailFriendsButtonListener(View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Check out IMPACT app on Play Store");
		intent.setType("plain/text");

		FlurryUtil.logEvent("RF: Email.");

		Locale locale = Locale.getDefault();
		// Only "th" picks the Thai text. "en" or any other language gets the English text.
		if ("th".equals(locale.getLanguage())) {
			intent.putExtra(Intent.EXTRA_TEXT, "ลอง IMPACT app จาก Play Store ได้ที่ https://play.google.com/store/apps/details?id=com.mobile.promkitti.impactapp");
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, "Check out IMPACT app from Playstore here https://play.google.com/store/apps/details?id=com.mobile.promkitti.impactapp");
		}
		// Sent straight to startActivity, with no chooser and no check for a handling app.
		startActivity(intent);
	}

	public void share(View view) {
		final Intent intent;
		Locale locale = Locale.getDefault();
		String descEng = "Conveniently get today and upcoming event information, promotions, " +
			"Facebook sharing and a lot more.\r\n\r\nCheck out IMPACT app from Playstore here " +
			"https://play.google.com/store/apps/details?id=com.mobile.promkitti.impactapp";
		String descThai = "ตรวจสอบ วัน เวลา และสถานที่ ของการจัดงานต่างๆ ในเวลาปัจจุบันและอนาคตได้อย่างง่ายดาย " +
			"พร้อมทั้งโปรโมชั่น การแชร์ผ่าน Facebook และอื่นๆ อีกมากมาย" + "\r\n\r\n" +
			"ลอง IMPACT app จาก Play Store ได้ที่ " +
			"https://play.google.com/store/apps/details?id=com.mobile.promkitti.impactapp";
		// Always replaced by one of the two texts below.
		String description = "";
		if ("th".equals(locale.getLanguage())) {
			description = descThai;
		} else {
			description = descEng;
		}
		String title = "IMPACT Muang Thong Thani";
		// The shared link points to the app's redirect page, with the Play Store address as its u
		// query parameter.
		String website = "http://app.venue.example/i/r.php?u=https://play.google.com/store/apps/details?id=com.mobile.promkitti.impactapp";
		String imageUrl = "http://app.venue.example/i/img/logo_200x380.png";

		// A null from ShareUtils.share ends the method before any event is logged or activity
		// started.
		intent = ShareUtils.share(this, view, description, title, website, imageUrl);
		if (intent == null) return;

		FlurryUtil.logEvent("RF: Share to friends");
		startActivity(intent);
	}

	/**
	 * Delegates to share with the same view.
	 */
	public void shareToFriendsButtonListener(View view) {
		share(view);
	}

	public void rateAppButtonListener(View view) {
		// The market: scheme asks the device to open the Play Store page for this package.
		Uri uri = Uri.parse("market://details?id=com.mobile.promkitti.impactapp");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		FlurryUtil.logEvent("RF: Rate IMPACT app.");
	}

	/**
	 * The dialog cannot be cancelled with back or outside taps. Each button only shows a toast and
	 * opens nothing.
	 */
	public void reminderButtonListener(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rate This App");
		builder.setMessage("If you enjoy the app, please take a short moment to rate it.")
			.setCancelable(false)
			.setPositiveButton("Rate This App", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Toast.makeText(getApplicationContext(), "Rate this app", Toast.LENGTH_SHORT).show();
				}
			})
			.setNeutralButton("Remind Me Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Toast.makeText(getApplicationContext(), "Remind me later", Toast.LENGTH_SHORT).show();

				}
			})
			.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Toast.makeText(getApplicationContext(), "No, Thanks", Toast.LENGTH_SHORT).show();
					// Only this button calls cancel(). An AlertDialog button dismisses the dialog
					// on its own anyway.
					dialog.cancel();
				}
			});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sets the layout and fixes the background repeat on its root.
	 */
	private void refresh() {
		setContentView(R.layout.recommend_friends_options);
		Utility.fixBackgroundRepeat(findViewById(R.id.recommendFriendsOptionLayout));
	}
}
