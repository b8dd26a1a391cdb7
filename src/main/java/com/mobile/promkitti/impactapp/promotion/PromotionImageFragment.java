/*
 * Pager page that shows one promotion image. newInstance stores the media item in the fragment
 * arguments, onCreate reads it back, and onCreateView inflates the layout and starts
 * LoadingImageTask. The task fetches the drawable through DataController in the background. Back
 * on the UI thread, it sizes the ImageView to the placeholder's intrinsic size and shows either
 * the fetched image or, when there is none, passes the placeholder to setPromotionDetailImage. The
 * progress bar is hidden at the end.
 */
package com.mobile.promkitti.impactapp.promotion;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

public class PromotionImageFragment extends Fragment {

    private DataController dc = DataController.getInstance();
    /**
     * Read from a Parcelable stored as EventMedia. The object must be an EventImage at runtime, or
     * the assignment in onCreate throws ClassCastException.
     */
    private EventImage media;

    public static final PromotionImageFragment newInstance(EventMedia media) {
        PromotionImageFragment fragment = new PromotionImageFragment();
        // The capacity of 1 matches the single argument stored.
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("EVENT_MEDIA", media);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        media = getArguments().getParcelable("EVENT_MEDIA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promotion_image_fragment, container, false);
        // A new fetch starts each time the view is created, for example when the pager rebuilds a
        // page it had destroyed.
        new LoadingImageTask().execute(media);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class LoadingImageTask extends AsyncTask<EventImage, Void, EventImage> {

        /**
         * Written on the background thread and read in onPostExecute. It stays null if the fetch
         * threw or returned null.
         */
        private Drawable content;
        @Override
        protected EventImage doInBackground(EventImage... params) {
            try {
                // Uses the field media, which is the same object passed to execute. A failed fetch
                // is swallowed and leaves content null.
                content = dc.getPromotionDetailImage(media.getId(), media.getUrl());
            } catch(ImpactException e) {
            }
            return params[0];
        }
        @Override
        protected void onPostExecute(EventImage media) {
            try {
                // If no promotion detail comes back for the media's id, the task stops without
                // touching the view.
                if(dc.getPromotionDetail(media.getId()) == null) {
                    return;
                }

                // The fragment's view may already be destroyed when the task finishes.
                if(getView() == null) {
                    return;
                }
                ImageView pic = (ImageView) getView().findViewById(R.id.promotionDetailImage);
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.promo_detail_placeholder);
                int targetWidth = drawable.getIntrinsicWidth();
                int targetHeight = drawable.getIntrinsicHeight();
                // The image box is the placeholder's intrinsic pixel size, centered in the frame.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(targetWidth, targetHeight);
                layoutParams.gravity = Gravity.CENTER;

                pic.setLayoutParams(layoutParams);

                if(content != null) {
                    pic.setImageDrawable(content);
                    // FIT_XY stretches the image to fill that box exactly, ignoring its aspect
                    // ratio.
                    pic.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    // With no fetched image, the ImageView is left as the layout set it, and the
                    // placeholder is handed to the controller under this id and URL.
                    dc.setPromotionDetailImage(media.getId(), media.getUrl(), drawable);
                }
            } catch(ImpactException ex) {
                ex.printStackTrace();
            }

            // Reached whether or not an ImpactException was caught, unless the view is gone; the
            // early returns above leave the progress bar showing.
            if (getView() != null) {
                ProgressBar pb = (ProgressBar) getView().findViewById(R.id.promotionDetailImageProgressBar);
                pb.setVisibility(View.GONE);
            }
        }
    }
}
