/*
 * Shows a dark frame holding a placeholder ad image, with a small spinner in its bottom-right
 * corner, then swaps in a banner image fetched by id. setImageDrawable raises a per-view load
 * counter and starts a background thread that asks the shared DataController for the image. The
 * thread posts the result, tagged with that counter, to a Handler. The Handler drops any message
 * whose tag is no longer the current counter, so only the newest request changes the view.
 * isLoaded becomes true only after that newest request completes.
 */
package com.mobile.promkitti.impactapp.events.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.DataController;

import java.io.IOException;
import java.net.MalformedURLException;

public class LoaderAdView extends FrameLayout {
	
	/**
	 * Message codes the loader thread sends to imageLoadedHandler; arg1 of each message carries
	 * the load number it was started with.
	 */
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
	/**
	 * Volatile so isLoaded() sees the value written on the Handler's thread when read from another
	 * thread.
	 */
	private volatile boolean isLoaded = false;
	
	public LoaderAdView(Context context, String id) {
		super(context);
		instantiate(context, id);
	}
	
	public LoaderAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read with no namespace; when absent, the view keeps its placeholder until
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
		isLoaded = false;
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xff1d1d1e);
		
		// image
		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// spinner
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
		    FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mSpinner =
			new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
		mSpinner.setLayoutParams(params);
		mSpinner.setIndeterminate(true);
		
		// add to parent
		addView(mImage);
		addView(mSpinner);
		
		// The placeholder goes in first and stays visible during a load, since setImageDrawable
		// does not clear the ImageView.
		setImagePlaceHolder();
		
		// set drawable
		if(id != null) {
			setImageDrawable(id);
		} 
	}


	/**
	 * mLoad is not raised here, so a load still in flight can replace this placeholder when it
	 * finishes.
	 */
	public void setImagePlaceHolder() {
		mDrawable = null;
		isLoaded = false;
		
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setImageResource(R.drawable.ad_placeholder);
		mImage.setVisibility(View.VISIBLE);
	}
	
	public void setImageDrawable(final String id) {
		mDrawable = null;
		// Example: calls for "a" then "b" leave mLoad at 2, so a late result for "a", tagged 1, is
		// ignored.
		final int load = ++mLoad;
		isLoaded = false;
		
		// The spinner is shown only when the controller reports this banner as not yet loaded.
		if (dc.isAdBannerImageLoaded(id) == false) {
			mSpinner.setVisibility(View.VISIBLE);
		}
		
		mImage.setVisibility(View.VISIBLE);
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
	 * Bound to the Looper of the thread that creates the view, so view changes happen on that
	 * thread. A stale message is still reported as handled.
	 */
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
	
	@Override
	public boolean handleMessage(Message msg) {
	     if (msg.arg1 != mLoad) {
	     	return true;
	     }
	     switch (msg.what) {
	         case COMPLETE:
	        	 // A null drawable, from an ImpactException in getDrawableFromId, still counts as
	        	 // complete. The image is cleared, the spinner is hidden and isLoaded is set.
	        	 mDrawable = (Drawable) msg.obj;
	        	 mImage.setImageDrawable(mDrawable);
					mImage.setVisibility(View.VISIBLE);
					mSpinner.setVisibility(View.GONE);
				isLoaded = true;
				
	        	 break;
	         default: 
	        	 // On failure the current image and spinner are left as they are.
	        	 isLoaded = false;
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
			Log.d("LoaderAdView", "id: " + id);
			d = dc.getAdBannerImage(id);
		} catch (ImpactException e) {
			Log.e("LoaderAdView", e.getMessage() == null ? "" : e.getMessage());
			d = null;
		}
		
		return d;
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}
}
