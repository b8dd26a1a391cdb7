/*
 * Lists the current advertisements in a sectioned list with a pull-to-refresh gesture and a
 * refresh button. Each load runs LoadingTask, which asks DataController for the ad list of today's
 * date in the background and then installs a new AdSectionListAdapter as the list's adapter, item
 * click listener and scroll listener, and hides the loading overlay. Pull to refresh and the
 * refresh button both clear DataController's ad cache first: the gesture reloads in place after a
 * delay, while the button restarts the activity.
 */
package com.mobile.promkitti.impactapp.events.ad;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.mobile.promkitti.impactapp.ImpactActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.AmazingListView;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdListActivity extends ImpactActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Formats dates as eight digits, year then month then day, the key passed to getAdList.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	
	private DataController dc = DataController.getInstance();
	private AdSectionListAdapter adapter;
	private AmazingListView lsComposer;
	private SwipeRefreshLayout swipeLayout;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_listview);

		// Any setup failure is only logged, which leaves the loading overlay showing.
		try {
			// Set background image
			View adListViewLayout = findViewById(R.id.adListViewLayout);
			Utility.fixBackgroundRepeat(adListViewLayout);
			
			swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
			swipeLayout.setOnRefreshListener(this);
	        swipeLayout.setColorScheme(R.color.pulldown_refresh_color_1, 
	        						   R.color.pulldown_refresh_color_2, 
	        						   R.color.pulldown_refresh_color_3, 
	        						   R.color.pulldown_refresh_color_4);

			lsComposer = (AmazingListView) findViewById(R.id.lsComposer);

			FlurryUtil.onPageView();
			FlurryUtil.logEvent("Page: Ads List.");

			refresh();

		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage() == null ? "" : e.getMessage());
		}
		
	}

	@Override
	public void onRefresh() {
	    // Reload the list after a short delay
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            // Stop the refreshing indicator
	        	swipeLayout.setRefreshing(false);

	    		DataController.getInstance().clearAdCache();

	    		refresh();
	        }

	    }, 2000);
	}

	
	public void refresh() {
		new LoadingTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the rows when returning, since the adapter is only null before the first load
		// finishes.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	public void buttonListener(View button) {

		if (button.getId() == R.id.listRefreshButton) {
			Log.d("", "Refresh()");

			// The cache is cleared before the restart so that the new instance loads fresh data.
			dc.clearAdCache();

			final Intent intent = getIntent();
			// Transitions are suppressed on both sides of finish and the intent gets NO_ANIMATION,
			// so the restart shows no animation.
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
			return;

		}

	}
	
	private class LoadingTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Fetch errors are only logged and 0 is always returned, so onPostExecute runs the same
		 * way after a failure.
		 */
		protected Integer doInBackground(Void... params) {
			String date = dateFormat.format(new Date(System.currentTimeMillis()));
			try {
				dc.getAdList(date);

			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage() == null ? "" : e.getMessage());
			}
			return 0;
		}

		protected void onPostExecute(Integer result) {
			
			// Get updated list.
			adapter = new AdSectionListAdapter(getApplicationContext());

			// The overlay is hidden only when the list view was found.
			if (lsComposer != null) {

				lsComposer.setAdapter(adapter);
				lsComposer.setOnItemClickListener(adapter);
				lsComposer.setOnScrollListener(adapter);
				lsComposer.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.item_event_header, lsComposer, false), 
						getLayoutInflater().inflate(R.layout.item_traffic_header, lsComposer, false));

				LinearLayout ll = (LinearLayout) findViewById(R.id.loadingOverlayLayout);
				ll.setVisibility(View.GONE);

			}

		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}

}
