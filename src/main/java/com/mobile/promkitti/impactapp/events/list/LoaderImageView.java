/*
 * Shows a list placeholder background with a small spinner while it fetches an event list image by
 * id, then shows the image in place of the spinner. setImageDrawable raises a load counter and
 * fetches the image from the shared DataController on a background thread. The result goes back
 * through a Handler, tagged with the counter. Messages from older requests are dropped, so a
 * reused view shows only its newest image.
 */
package com.mobile.promkitti.impactapp.events.list;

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

public class LoaderImageView extends LinearLayout{
	
	private static final int COMPLETE = 0;
	private static final int FAILED = 1;
	/**
	 * One controller shared by all instances, obtained when the class is initialised.
	 */
	private static DataController dc = DataController.getInstance();
	
	private Context mContext;
	private Drawable mDrawable;
	// Counts the loads, so that a reused view shows only its latest one.
	private int mLoad = 0;
	private ImageView mImage;
	private ProgressBar mSpinner;
	
	public LoaderImageView(Context context, String id) {
		super(context);
		instantiate(context, id);
	}
	
	public LoaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read with no namespace; when absent, only the placeholder background shows until
		// setImageDrawable is called.
		String id = attrs.getAttributeValue(null, "imageId");
		if(id != null) {
			instantiate(context, id);
		} else {
			instantiate(context, null);
		}
	}
	
	private void instantiate(Context context, String id) {
		mContext = context;
		
		setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.list_placeholder));
		
		// image
		mImage = new ImageView(mContext);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mImage.setLayoutParams(imageLayoutParams);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Margins here are in pixels.
		spinnerLayoutParams.rightMargin = 5;
		spinnerLayoutParams.bottomMargin = 5;
		mSpinner = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
		mSpinner.setLayoutParams(spinnerLayoutParams);
		mSpinner.setIndeterminate(true);
		
		// add to parent
		addView(mSpinner);
		addView(mImage);
		
		// set drawable
		if(id != null) {
			setImageDrawable(id);
		} 
	}


	
	public void setImageDrawable(final String id) {
		mDrawable = null;
		// Example: calls for "a" then "b" leave mLoad at 2, so a late result for "a", tagged 1, is
		// ignored.
		final int load = ++mLoad;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		// The fetch runs off the calling thread. Views change only when the Handler receives the
		// result.
		new Thread() {
			@Override
			public void run() {
				try {
					imageLoadedHandler.obtainMessage(COMPLETE, load, 0, getDrawableFromId(id)).sendToTarget();
				} catch (MalformedURLException e) {
					imageLoadedHandler.obtainMessage(FAILED, load, 0).sendToTarget();
				} catch (IOException e) {
					imageLoadedHandler.obtainMessage(FAILED, load, 0).sendToTarget();
				}
		    }
		}.start();
	}
	
	/**
	 * Bound to the Looper of the thread that creates the view. A stale message is still reported
	 * as handled.
	 */
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
	
	@Override
	public boolean handleMessage(Message msg) {
	     if (msg.arg1 != mLoad) {
	     	return true;
	     }
	     switch (msg.what) {
	         case COMPLETE:
	        	 // A null drawable, from an ImpactException in getDrawableFromId, still clears the
	        	 // image, shows it and hides the spinner.
	        	 mDrawable = (Drawable) msg.obj;
	        	 mImage.setImageDrawable(mDrawable);
		         mImage.setVisibility(View.VISIBLE);
		         mSpinner.setVisibility(View.GONE);
	        	 break;
	         default: 
	        	 // On failure the spinner stays visible and the image stays GONE.
	        	 break;
	     }
	     return true;
	}});
	
	private static Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException {
		return Drawable.createFromStream(((java.io.InputStream) 
            new java.net.URL(url).getContent()), "name");
	}
	
	/**
	 * Catches ImpactException and returns null, so the thread posts COMPLETE with a null object.
	 */
	private static Drawable getDrawableFromId(String id) throws IOException, MalformedURLException {
		Drawable d;
		
		try {
			d = dc.getEventListImage(id);
		} catch (ImpactException e) {
			Log.e("LoaderImageView", e.getMessage() == null ? "" : e.getMessage());
			d = null;
		}
		
		return d;
	}
}
