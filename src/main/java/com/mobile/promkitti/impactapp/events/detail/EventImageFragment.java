/*
 * Shows one media image of the event details pager. newInstance packs an EventMedia into the
 * arguments under "EVENT_MEDIA", and onCreate reads it back. onCreateView sizes the image view
 * from the placeholder drawable and the screen density, then starts LoadingImageTask. That task
 * fetches the image through the shared DataController off the UI thread. Back on the UI thread it
 * sets the image, or stores the placeholder for that media, and then hides the spinner.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.common.EventImage;
import com.mobile.promkitti.impactapp.common.EventMedia;
import com.mobile.promkitti.impactapp.valueobjects.CalendarEvent;

public class EventImageFragment extends Fragment {
    private ImageView eventDetailImageView;
    private DataController dc = DataController.getInstance();
    private EventImage media;
    private Drawable placeHolder;
    private ProgressBar mSpinner;
    private ImageView placeholderView;

    public static final EventImageFragment newInstance(EventMedia media) {
        EventImageFragment fragment = new EventImageFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("EVENT_MEDIA", media);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generic getParcelable assigns straight to EventImage, so the stored media must be an
        // EventImage or a ClassCastException follows.
        media = getArguments().getParcelable("EVENT_MEDIA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.event_image_fragment, container, false);
        eventDetailImageView = (ImageView) v.findViewById(R.id.eventDetailImage);
        mSpinner = (ProgressBar) v.findViewById(R.id.eventDetailImageProgressBar);
        placeHolder = ContextCompat.getDrawable(getContext(), R.drawable.ed_placeholder);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;
        int width = 0;
        int height = 0;
        // The size is the placeholder's intrinsic size ×0.98 at most 240 dpi and ×1.00 otherwise,
        // truncated to int; a 300 px width becomes 294.
        if (densityDpi <= 240) {
            width = (int) (placeHolder.getIntrinsicWidth() * 0.98f);
            height = (int) (placeHolder.getIntrinsicHeight() * 0.98f);
        } else if (densityDpi <= 320) {
            width = (int) (placeHolder.getIntrinsicWidth() * 1.00f);
            height = (int) (placeHolder.getIntrinsicHeight() * 1.00f);
        } else {
            width = (int) (placeHolder.getIntrinsicWidth() * 1.00f);
            height = (int) (placeHolder.getIntrinsicHeight() * 1.00f);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        eventDetailImageView.setLayoutParams(params);

        // The media field is passed as the task parameter only to come back in onPostExecute;
        // doInBackground reads the field directly.
        new LoadingImageTask().execute(media);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private class LoadingImageTask extends AsyncTask<EventImage, Void, EventImage> {
        /**
         * Set only by a successful fetch; it stays null when getEventDetailImage throws.
         */
        private Drawable content;

        @Override
        protected EventImage doInBackground(EventImage... params) {
            try {
                // Both branches return the same media, so a failed fetch is seen afterwards only
                // as content being null.
                content = dc.getEventDetailImage(media.getId(), media.getUrl());
                return params[0];
            } catch (ImpactException e) {
                return params[0];
            }
        }

        @Override
        protected void onPostExecute(EventImage media) {
            try {
                // Skip when the event details are no longer available.
                // If the event is no longer held by DataController, this returns early and the
                // spinner stays visible.
                CalendarEvent checkEvent = dc.getEventDetail(media.getId());
                if (checkEvent != null){
                    if (content != null) {
                        eventDetailImageView.setImageDrawable(content);
                        // FIT_XY stretches the image to fill the view's fixed size, ignoring its
                        // aspect ratio.
                        eventDetailImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    } else {
                        // On a failed fetch, the placeholder is registered with the DataController
                        // under this media's id and URL; the image view itself is not changed
                        // here.
                        dc.setEventDetailImage(media.getId(), media.getUrl(), placeHolder);

                    }

                }
                else {
                   return;
                }
            } catch (ImpactException e) {
                e.printStackTrace();
            }
            // Reached after the image or placeholder step, and also after an ImpactException from
            // getEventDetail; it is not reached on the early return above.
            mSpinner.setVisibility(View.GONE);
        }
    }

}
