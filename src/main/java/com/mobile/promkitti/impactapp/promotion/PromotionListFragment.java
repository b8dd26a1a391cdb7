/*
 * Tab that shows the promotion list and supports pull-to-refresh. Each refresh shows a loading
 * overlay that blocks touches and starts LoadingTask, which loads the list through DataController
 * in the background. On success, a new PromotionSectionListAdapter is attached as the list's
 * adapter, click listener and scroll listener, and the overlay is hidden. On failure, the task
 * cancels itself and shows a dialog whose OK button hides the overlay. refresh runs from both
 * onCreateView and onResume; a swipe waits two seconds, clears the promotion cache and then
 * refreshes.
 */
package com.mobile.promkitti.impactapp.promotion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

public class PromotionListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private AmazingListView lsComposer;
    private PromotionSectionListAdapter adapter;
    /**
     * The root view, needed by refresh and by the dialog. refresh works only after onCreateView
     * has set it.
     */
    private View v;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.promotion_listview, container, false);
        // Any setup failure is logged and the view is still returned, so some fields may remain
        // null.
        try {
            /** fix background repeat */
            Utility.fixBackgroundRepeat(v.findViewById(R.id.promotionListViewLayout));

            swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(this);
            // Sets the colors used in the refresh animation
            swipeLayout.setColorScheme(R.color.pulldown_refresh_color_1,
                    R.color.pulldown_refresh_color_2,
                    R.color.pulldown_refresh_color_3,
                    R.color.pulldown_refresh_color_4);
            // Stays null if setup threw first, which onPostExecute checks for.
            lsComposer = (AmazingListView) v.findViewById(R.id.lsComposer);
            refresh();
            ((LinearLayout)v.findViewById(R.id.loadingOverlayLayout)).setOnTouchListener(new LinearLayout.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the list under the overlay cannot be
                    // used while loading.
                    return true;
                }
            });
        } catch(Exception e) {
            // Log.e gets "" in place of a null message.
            Log.e(getClass().getName(), e.getMessage() == null ? "" : e.getMessage());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onRefresh() {
        // onRefresh is called on the UI thread, so the Handler posts there and the runnable runs
        // on that thread after 2000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The swipe spinner is stopped first, because refresh shows the full overlay
                // instead.
                swipeLayout.setRefreshing(false);
                DataController.getInstance().clearPromotionCache();
                refresh();
            }
        }, 2000);
    }

    public void refresh() {
        ((LinearLayout) v.findViewById(R.id.loadingOverlayLayout)).setVisibility(View.VISIBLE);
        new LoadingTask().execute();
    }

    private class LoadingTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Always returns 0; failure is signalled only through cancel.
         */
        protected Integer doInBackground(Void... params) {
            try {
                DataController.getInstance().getPromotionList();
            } catch (Exception e) {
                Log.e(getClass().getName(), e.getMessage() == null ? "" : e.getMessage());
                // cancel(false) does not interrupt anything. The task still returns 0, and
                // AsyncTask then calls onCancelled with that value instead of onPostExecute.
                cancel(false);
            }
            return 0;
        }

        // The error dialog must be shown on the UI thread
        @Override
        protected void onCancelled(Integer result) {
            // If the fragment is detached, no dialog is shown and the overlay stays visible.
            if (getActivity() == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Unable to load the data.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((LinearLayout) v.findViewById(R.id.loadingOverlayLayout)).setVisibility(View.GONE);
                            v.invalidate();
                            v.refreshDrawableState();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        protected void onPostExecute(Integer result) {

            // A detached fragment has no activity to build the adapter from, so the result is
            // dropped.
            if (getActivity() == null) {
                return;
            }

            // A fresh adapter is built on every successful load, replacing the previous one.
            adapter = new PromotionSectionListAdapter(getActivity());

            if(lsComposer == null) {
                return;
            }

            lsComposer.setAdapter(adapter);
            lsComposer.setOnItemClickListener(adapter);
            lsComposer.setOnScrollListener(adapter);
            // Two pinned header layouts are supplied, one for event-style sections and one for
            // traffic-style sections.
            lsComposer.setPinnedHeaderView(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_event_header, lsComposer, false)
                    , LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_traffic_header, lsComposer, false));

            ((LinearLayout) v.findViewById(R.id.loadingOverlayLayout)).setVisibility(View.GONE);
        }

    }
}
