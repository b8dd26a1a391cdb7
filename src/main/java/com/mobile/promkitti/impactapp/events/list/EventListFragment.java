/*
 * Shows the event list for today's date, with pull-to-refresh, a loading overlay that blocks
 * touches, and ad banner rotation driven by the list adapter. onCreateView wires the views and
 * calls refresh(), which shows the overlay and runs LoadingTask. The task fetches the event list
 * from DataController in the background, then on the UI thread builds a SectionListAdapter,
 * attaches it to the list, hides the overlay and launches EventPopupActivity. The adapter field
 * stays null until a load finishes, so the lifecycle hooks check it before starting or stopping
 * the banner thread.
 */
package com.mobile.promkitti.impactapp.events.list;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.AmazingListView;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * A new adapter replaces this one after every successful load.
     */
    private SectionListAdapter adapter;
    private View rootView;
    private AmazingListView amazingListView;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.event_listview, container, false);

        // Any setup exception is logged and the partly wired view is still returned, so the
        // fragment shows without crashing.
        try {

            Utility.fixBackgroundRepeat(rootView.findViewById(R.id.eventListViewLayout));

            swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(this);
            // These are color resource ids, cycled by the pull-down spinner.
            swipeLayout.setColorScheme(R.color.pulldown_refresh_color_1,
                    R.color.pulldown_refresh_color_2,
                    R.color.pulldown_refresh_color_3,
                    R.color.pulldown_refresh_color_4);

            amazingListView = (AmazingListView) rootView.findViewById(R.id.lsComposer);
            // This footer view is what the list shows while it may have more pages.
            amazingListView.setLoadingView(inflater.inflate(R.layout.item_event_more, null));
            // refresh() reads rootView, so it can only run after the inflate above.
            refresh();

            //Disable clicking at layer below
            LinearLayout loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingOverlayLayout);

            loadingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        } catch (Exception e) {
            // Android's Log rejects a null message, so a null getMessage() is logged as an empty
            // string.
            Log.e(getClass().getName(), e.getMessage() == null ? "" : e.getMessage());
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the UI thread, so the runnable runs there after 2000 ms. A
        // pull keeps the spinner going for two seconds, then stops it and starts a fresh load
        // under the overlay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Close the refreshing animation
                swipeLayout.setRefreshing(false);
                // The cache is cleared before refresh() so that the load that follows cannot be
                // served from it.
                DataController.getInstance().clearCache(); // we will load new event list
                EventListFragment.this.refresh();
            }
        }, 2000);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("IMPACTAPP", "ON STOP!!");
        stopAdBannerRotation();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("IMPACTAPP", "ON Resume!!");
        // Rotation restarts only when the screen is on, and notifyDataSetChanged redraws rows that
        // may have changed while paused.
        startAdBannerRotation();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("IMPACTAPP", "ON Pause!!");
        // Pausing stops the banner thread too, so rotation halts before onStop.
        if (adapter != null)
            adapter.stopThread();
    }

    public void stopAdBannerRotation() {
        Log.d(getClass().getName(), "stop ad rotation");
        if (adapter != null) {
            adapter.stopThread();
        }
    }

    public void startAdBannerRotation() {
        PowerManager powerManager = null;
        // A detached fragment has no activity, so powerManager stays null and rotation does not
        // start.
        if (getActivity() != null) {
            powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        }
        if (adapter != null && powerManager != null && powerManager.isScreenOn()) {
            adapter.startThread();
        }
    }

    public void refresh() {
        Log.d(getClass().getName(), "refresh EventListFragment");
        // rootView must already be set by onCreateView.
        LinearLayout loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingOverlayLayout);
        loadingLayout.setVisibility(View.VISIBLE);

        // Each call starts a new task. Refreshes that overlap run their own loads, and each one
        // builds its own adapter.
        new LoadingTask().execute();
    }

    private class LoadingTask extends AsyncTask<Void, Void, Integer> { // <Params, Progress, Result>

        @Override
        protected Integer doInBackground(Void... voids) {
            // The yyyyMMdd pattern gives an eight-digit year-month-day string in the device's
            // default time zone.
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));

            try {
                // The return value is not used here.
                DataController.getInstance().getEventList(date);
            } catch (Exception e) {
                Log.e(getClass().getName(), e.getMessage() == null ? "" : e.getMessage());
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a
                // failed load hides the overlay without building an adapter.
                cancel(false);
            }


            // The 0 result is passed on but not read by either callback.
            return 0;
        }

        // Hide the loading overlay on the UI thread when loading failed
        @Override
        protected void onCancelled(Integer result) {
            LinearLayout loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingOverlayLayout);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // If the fragment was detached while loading, all UI work is skipped.
            if (getActivity() != null) {
                adapter = new SectionListAdapter(getActivity());
                if (amazingListView != null) {
                    amazingListView.setAdapter(adapter);
                    amazingListView.setOnItemClickListener(adapter);
                    amazingListView.setOnScrollListener(adapter);
                    // Two pinned header views are supplied: one for event sections and one for
                    // traffic sections.
                    amazingListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_event_header, amazingListView, false), LayoutInflater.from(getActivity()).inflate(R.layout.item_traffic_header, amazingListView, false));
                    // The "more" loading footer is enabled only when at least one event was
                    // loaded.
                    if (adapter.getEventListCount() > 0) {
                        adapter.notifyMayHaveMorePages();
                    }
                    amazingListView.requestLayout();
                    LinearLayout loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingOverlayLayout);
                    loadingLayout.setVisibility(View.GONE);
                    rootView.invalidate();
                    rootView.refreshDrawableState();

                    //start popup
                    Intent eventPopupIntent = new Intent(getActivity(), EventPopupActivity.class);
                    eventPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The popup is launched after every successful load, pull refreshes included,
                    // and EventPopupActivity decides for itself whether to show or close at once.
                    startActivityForResult(eventPopupIntent, 1);
                }
            }
        }
    }

}
