/*
 * Shows one advertisement media image inside the detail pager. newInstance stores the media in the
 * fragment arguments, onCreate reads it back, and each onCreateView starts LoadingImageTask. The
 * task fetches the drawable through DataController in the background and then, if the fragment
 * still has a view, sizes the image to the placeholder's intrinsic size and shows it; a failed
 * fetch stores the placeholder back in DataController for that media.
 */
package com.mobile.promkitti.impactapp.events.ad;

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
import com.mobile.promkitti.impactapp.valueobjects.Advertisement;

public class AdImageFragment extends Fragment {

    private EventImage media;
    private DataController dc = DataController.getInstance();

    /**
     * Fragments must be created through this method; onCreate reads the media from the arguments
     * and fails without them.
     */
    public static final AdImageFragment newInstance(EventMedia media) {
        AdImageFragment fragment = new AdImageFragment();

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ad_image_fragment, container, false);

        // A new load starts each time the view is recreated, for example when the pager rebuilds
        // this page.
        new LoadingImageTask().execute(media);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class LoadingImageTask extends AsyncTask<EventImage, Void, EventImage> {
        private Drawable content;

        /**
         * Returns the same media whether or not the fetch worked; content stays null on failure,
         * and onPostExecute checks for that.
         */
        protected EventImage doInBackground(EventImage... params) {
            try {
                content = dc.getAdDetailImage(media.getId(), media.getUrl());
                return params[0];

            } catch (ImpactException e) {
                return params[0];
            }
        }

        protected void onPostExecute(EventImage media) {
            try {
                // Returns early when DataController has no Advertisement under this media's id.
                Advertisement ad = dc.getAdDetail(media.getId());
                if (ad == null) return;

                // The view is null once the fragment's view has been destroyed, so the result is
                // dropped.
                if (getView() == null) return;

                ImageView image = (ImageView) getView().findViewById(R.id.adDetailImage);

                // Get width and height from placeholder.
                Drawable placeHolder = ContextCompat.getDrawable(getContext(), R.drawable.ad_detail_placeholder);
                // The image takes the placeholder's intrinsic pixel size, centred in its frame.
                int width = placeHolder.getIntrinsicWidth();
                int height = placeHolder.getIntrinsicHeight();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.CENTER;

                image.setLayoutParams(layoutParams);

                if (content != null) {
                    image.setImageDrawable(content);
                    // FIT_XY stretches the loaded image to exactly that size.
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                                        
                } else {
                    // On failure the placeholder is stored in DataController for this id and URL.
                    dc.setAdDetailImage(media.getId(), media.getUrl(), placeHolder);

                }

            } catch (ImpactException e) {
                e.printStackTrace();

            }

            // The spinner is hidden whether or not the image loaded, unless the view is gone.
            if (getView() != null) {
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.adDetailImageProgressBar);
                progress.setVisibility(View.GONE);
            }
        }
    }

}
