/*
 * Shows a list-row image for an ad id, with a spinner until the image arrives. setImageDrawable
 * hides the image, shows the spinner and starts a thread that fetches the drawable through
 * DataController; the result returns to the main thread through imageLoadedHandler, tagged with
 * the load number. Because mLoad grows with every call, a reused view ignores results from its
 * earlier loads.
 */
package com.mobile.promkitti.impactapp.events.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.DataController;

import java.io.IOException;
import java.net.MalformedURLException;

public class AdLoaderImageView extends LinearLayout {

	/**
	 * Shared by all instances.
	 */
	private static DataController dc = DataController.getInstance();

	private Context mContext;

	private ImageView mImage;
	private ProgressBar mSpinner;

	private Drawable mDrawable;
	// Counts the loads, so that a reused view shows only its latest one.
	private int mLoad = 0;

	private static final int COMPLETE = 0;
	private static final int FAILED   = 1;

	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Results from an earlier load of this view are dropped, so a row reused for another
			// ad never shows the old image.
			if (msg.arg1 != mLoad) {
				return true;
			}
			switch (msg.what) {
				case COMPLETE:
					// A null drawable also arrives here, because getDrawableFromId returns null
					// instead of throwing on ImpactException.
					mDrawable = (Drawable) msg.obj;
					mImage.setImageDrawable(mDrawable);
					mImage.setVisibility(View.VISIBLE);
					mSpinner.setVisibility(View.GONE);
					break;

				case FAILED:
					// A failed load changes nothing, so the spinner stays visible.
					break;

			}

			return true;

		}

	});

	public AdLoaderImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Reads the raw "imageId" attribute with no namespace; without it the view is built empty
		// and waits for setImageDrawable.
		String id = attrs.getAttributeValue(null, "imageId");

		if (id != null) {
			instantiate(context, id);
		} else {
			instantiate(context, null);
		}

	}

	public AdLoaderImageView(final Context context, final String id) {
		super(context);
		instantiate(context, id);
	}

	private void instantiate(final Context context, final String id) {
		mContext = context;

		// The placeholder background shows behind the spinner until an image covers it.
		setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.list_placeholder));

		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		final LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams.rightMargin = 5;
		spinnerLayoutParams.bottomMargin = 5;

		mSpinner = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
		mSpinner.setLayoutParams(spinnerLayoutParams);
		mSpinner.setIndeterminate(true);

		addView(mSpinner);
		addView(mImage);

		if (id != null) {
			setImageDrawable(id);
		}

	}

	public void setImageDrawable(final String id) {
		mDrawable = null;
		// Each call takes a new load number, so only the latest call's result is shown.
		final int load = ++mLoad;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);

		final Thread thread = new Thread() {
			public void run() {

				try {
					// The loaded drawable travels in the message, with the number of its load.
					imageLoadedHandler.obtainMessage(COMPLETE, load, 0, getDrawableFromId(id)).sendToTarget();
				} catch (MalformedURLException e) {
					imageLoadedHandler.obtainMessage(FAILED, load, 0).sendToTarget();
				} catch (IOException e) {
					imageLoadedHandler.obtainMessage(FAILED, load, 0).sendToTarget();
				}

			}

		};
		thread.start();
	}

	/**
	 * Runs on the worker thread; an ImpactException is logged and yields null.
	 */
	private static Drawable getDrawableFromId(final String id) throws IOException, MalformedURLException {
		Drawable drawable = null;

		try {
			drawable = dc.getAdListImage(id);
		} catch (ImpactException e) {
			Log.e("AdLoaderImageView", e.getMessage() == null ? "" : e.getMessage());
		}

		return drawable;
	}

}
