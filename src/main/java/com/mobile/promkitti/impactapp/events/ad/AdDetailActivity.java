/*
 * Shows one advertisement's detail screen, opened with an ad id in the "ID" extra and, when opened
 * from a push, a "DIRECT" flag. onCreate sizes the image area from the screen width and the
 * placeholder's aspect ratio, clears the ad's pending notification, logs analytics and starts
 * LoadingTask. That task fetches the ad through DataController and then, on the main thread,
 * stores it in ad and fills the pager, text and button views. The URL, telephone and share
 * listeners read ad or the telephone button text, so they rely on the task having finished. A
 * direct open also changes Back so that it returns to MainActivity.
 */
package com.mobile.promkitti.impactapp.events.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.FragmentImpactActivity;
import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.BrowserActivity;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.common.EventMedia;
import com.mobile.promkitti.impactapp.common.ShareUtils;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.NotificationUtil;
import com.mobile.promkitti.impactapp.util.Utility;
import com.mobile.promkitti.impactapp.valueobjects.Advertisement;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdDetailActivity extends FragmentImpactActivity {

	/**
	 * Application context, used as the source of the BrowserActivity intent.
	 */
	private Context context;
	private String id;
	private DataController dc = DataController.getInstance();
	/**
	 * Null until LoadingTask's onPostExecute assigns it; the button listeners dereference it.
	 */
	private Advertisement ad;
    /**
     * Pixel size shared by the placeholder image and the pager so that both cover the same area.
     */
    private int fullScreenWidth;
    private int fullScreenHeight;
	/**
	 * True only when the opening intent set "DIRECT"; it switches on the push analytics and the
	 * custom Back behaviour.
	 */
	private boolean isDirect;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ad_details);

		// Set background image
		View scrollViewLayout = findViewById(R.id.scrollViewLayout);
		Utility.fixBackgroundRepeat(scrollViewLayout);

		// Set padding top of scroll view
        int topOfNavBar = ContextCompat.getDrawable(getApplicationContext(), R.drawable.titlebar_bg).getIntrinsicHeight();
		// The scroll content starts below the title bar: its drawable's intrinsic height plus 1 dp
		// converted to pixels.
		int padding = 1;
        int paddingInPx = topOfNavBar + Utility.convertDpToPx(getApplicationContext(), padding);
		scrollViewLayout.setPadding(0, paddingInPx, 0, 0);

        // Get screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        fullScreenWidth = metrics.widthPixels;

		// Set image layout for full width
        Drawable placeHolder = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ad_detail_placeholder);
        // The height keeps the placeholder's aspect ratio; for a 1080 px screen and a 640x320
        // placeholder it is 1080*320/640 = 540. Multiplying before dividing keeps integer
        // precision.
        fullScreenHeight = ((fullScreenWidth * placeHolder.getIntrinsicHeight()) / placeHolder.getIntrinsicWidth());

		final ImageView imageHolder = (ImageView) findViewById(R.id.adDetailImagePlaceholder);
		imageHolder.setLayoutParams(new FrameLayout.LayoutParams(fullScreenWidth, fullScreenHeight));

		// Set view pager layout for full width
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setLayoutParams(new FrameLayout.LayoutParams(fullScreenWidth, fullScreenHeight));

		context = this.getApplicationContext();

		id = getIntent().getStringExtra("ID");
		// A missing extra counts as a normal, non-push open.
		isDirect = getIntent().getBooleanExtra("DIRECT", false);

		if (isDirect) {
			Log.d("FLURRY", "Push: Open Ad Id :");
			Map<String, String> map = new HashMap<String, String>();
			map.put("ad_id", id);

			// Logged twice, once with the id as a parameter and once with the id inside the event
			// name.
			FlurryUtil.logEvent("Push: Open Ad Id :", map);
			FlurryUtil.logEvent("Push: Open Ad Id : " + id);
		}

		// Clear notification list when go into detail.
		NotificationUtil.getAdNotificationList().removeNotification(id);

		Log.d("Ad ID:", id);
		FlurryUtil.onPageView();
		FlurryUtil.logEvent("Page: Ad Detail.");
		// Loading runs off the main thread; the content stays hidden behind the loading overlay
		// until onPostExecute.
		new LoadingTask().execute();

	}

	@Override
	public void onBackPressed() {
		// After a push open there may be no earlier screen in the task, so MainActivity is started
		// with CLEAR_TOP and this screen finishes, instead of the default Back behaviour.
		if (isDirect) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	public void urlAdButtonListener(View button) {
		String url = ad.getUrl();

		// A blank URL does nothing; the URL row is also hidden in that case, so this is only a
		// guard.
		if (Utility.isBlank(url)) {
			return;
		}

		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("URL", url);
		startActivity(intent);

		FlurryUtil.logEvent("Ad: Link to Web.");
	}

    public void telAdButtonListener(View button) {
        TextView telText = (TextView) findViewById(R.id.telAdButton);

        // The number comes from the button's text, which onPostExecute sets from
        // ad.getTelephone().
        String telUrl = "tel:" + telText.getText().toString();

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl));

        // The dial screen only shows the number, which needs no CALL_PHONE permission.
        startActivity(intent);
        FlurryUtil.logEvent("Ad: Call.");

    }

	public void shareAdButtonListener(View button) {
		// Default link and image; the image defaults to a URL built from the ad id when no media
		// item of type "i" exists.
		String url = "http://www.venue.example";
		String image = "http://app.venue.example/i/al/" + ad.getId() + ".png";

		ArrayList<EventMedia> mediaList = ad.getMediaList();
		// The first media item whose type is "i" (any case) supplies the shared image.
		for (EventMedia media : mediaList) {
			if ("i".equalsIgnoreCase(media.getType())) {
				image = media.getUrl();
				break;
			}
		}

		// The message is the description, then optional "URL:" and "Tel:" sections, each followed
		// by a blank line, and then a closing line.
		StringBuilder message = new StringBuilder();
		message.append(ad.getDescription());
		message.append("\r\n\r\n");

		if (!Utility.isBlank(ad.getUrl())) {
			message.append("URL:\r\n");
			message.append(ad.getUrl());
			message.append("\r\n\r\n");
			// A non-blank ad URL also replaces the default link passed to ShareUtils.
			url = ad.getUrl();
		}

		if (!Utility.isBlank(ad.getTelephone())) {
			message.append("Tel:\r\n");
			message.append(ad.getTelephone());
			message.append("\r\n\r\n");
		}
		
		message.append("Sent from my Android");

		Intent shareIntent = ShareUtils.share(this, button, message.toString(), ad.getTitle(), url, image);
		// A null intent from ShareUtils ends the share without logging or starting anything.
		if (shareIntent == null) {
			return;
		}

		// Share ad with flurry.
		Map<String, String> map = new HashMap<String, String>();
		map.put("ad_id", id);
		FlurryUtil.logEvent("Share Ad :", map);
		FlurryUtil.logEvent("Share Ad : " + id);
		startActivity(shareIntent);
	}

	/**
	 * Loads the ad in the background and then builds the detail views on the main thread.
	 */
	private class LoadingTask extends AsyncTask<Void, Void, Integer> {
		protected Integer doInBackground(Void... params) {
			try {
				// Only success or failure is kept here; the Advertisement itself is fetched again
				// in onPostExecute.
				dc.getAdDetail(id);
				return 0;

			} catch (ImpactException e) {
				return -1;
			}
		}

		protected void onPostExecute(Integer result) {
			try {
				if (result < 0) {
					// A background failure is turned into an exception so that it reaches the same
					// error dialog as a failure on the main thread.
					throw new ImpactException(getString(R.string.loading_error));
				}

				ad = dc.getAdDetail(id);
				// With no ad for this id the screen closes at once and skips the overlay and
				// analytics code below.
				if (ad == null) {
					finish();
					return;
				}

				ImageView imageHolder = (ImageView) findViewById(R.id.adDetailImagePlaceholder);
				imageHolder.setVisibility(View.GONE);

				final ArrayList<EventMedia> mediaList = ad.getMediaList();
				AdPagerAdapter adapter = new AdPagerAdapter(getSupportFragmentManager(), mediaList);

                ViewPager pager = (ViewPager) findViewById(R.id.pager);
                pager.setAdapter(adapter);

                CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
                indicator.setViewPager(pager);

                // With zero or one media item there is nothing to page through, so the dots are
                // hidden.
                if (mediaList.size() < 2) {
                    indicator.setVisibility(View.GONE);
                }

				TextView text = (TextView) findViewById(R.id.adDetailTitleText);
				text.setText(ad.getTitle());
				registerForContextMenu(text);

				text = (TextView) findViewById(R.id.adDetailDescriptionText);
				text.setText(ad.getDescription());
				registerForContextMenu(text);

				FrameLayout layout = (FrameLayout) findViewById(R.id.telAdLayout);

                TextView button = (TextView) findViewById(R.id.telAdButton);

				if (Utility.isBlank(ad.getTelephone())) {
					layout.setVisibility(View.GONE);
                    // Clearing the text keeps telAdButtonListener from dialling a number left over
                    // from the layout.
                    button.setText("");
				} else {
					layout.setVisibility(View.VISIBLE);
                    button.setText(ad.getTelephone());
				}

				layout = (FrameLayout) findViewById(R.id.urlAdLayout);

				if (Utility.isBlank(ad.getUrl())) {
					layout.setVisibility(View.GONE);
				} else {
					layout.setVisibility(View.VISIBLE);
				}

			} catch (ImpactException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AdDetailActivity.this);
				// The dialog cannot be dismissed except by OK, which finishes the activity.
				builder.setMessage("Unable to load the data.").setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

			// Runs after success and after the error dialog, but not after the early return for a
			// null ad.
			LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
			layout.setVisibility(View.VISIBLE);
			layout = (LinearLayout) findViewById(R.id.loadingOverlayLayout);
			layout.setVisibility(View.GONE);

			Map<String, String> map = new HashMap<String, String>();
			map.put("ad_id", id);
			
			FlurryUtil.logEvent("View Ad Id :", map);
			FlurryUtil.logEvent("View Ad Id : " + id);
		}
	}

}
