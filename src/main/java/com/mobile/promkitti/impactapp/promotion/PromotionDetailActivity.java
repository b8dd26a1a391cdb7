/*
 * Shows one promotion's details. onCreate sizes the layout to the screen, reads the promotion id
 * and a direct-open flag from the launching intent, then starts LoadingTask to fetch the promotion
 * off the UI thread. When the task ends, its result fills an image pager with one page per media
 * item, plus the title and the description, and the loading overlay is hidden; on failure a dialog
 * closes the screen. The promotion field is set only after loading succeeds, and the share button
 * relies on it. When the screen is opened directly, Back goes to MainActivity instead of the
 * previous screen.
 */
package com.mobile.promkitti.impactapp.promotion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.FragmentImpactActivity;
import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.common.EventMedia;
import com.mobile.promkitti.impactapp.common.ShareUtils;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.NotificationUtil;
import com.mobile.promkitti.impactapp.util.Utility;
import com.mobile.promkitti.impactapp.valueobjects.Promotion;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PromotionDetailActivity extends FragmentImpactActivity {

    private Context context;
    /**
     * Shared controller instance, used both by the background task and on the UI thread.
     */
    private DataController dc = DataController.getInstance();
    private Promotion promotion;
    private String id;
    /**
     * targetWidth and targetHeight hold the placeholder drawable's intrinsic size in pixels;
     * fullScreenWidth is the display width in pixels.
     */
    private int targetWidth, targetHeight, fullScreenWidth;
    /**
     * Reused for two insets: 10dp for the border layout, then 26dp for the pager.
     */
    private int paddingValue = 0;

    /**
     * Comes from the boolean extra "DIRECT", which defaults to false when absent.
     */
    private boolean isDirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_details);

        /** fix background repeat */
        View mainLayout = findViewById(R.id.scrollViewLayout);
        Utility.fixBackgroundRepeat(mainLayout);
        // The top padding equals the title bar drawable's intrinsic height plus 5dp, so the
        // scrolling content starts below the bar instead of under it.
        int actionBarHeight = ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.titlebar_bg).getIntrinsicHeight() + Utility.convertDpToPx(this, 5);
        mainLayout.setPadding(0, actionBarHeight, 0, 0);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        fullScreenWidth = metrics.widthPixels;

        View promotionDetailBorderLayout = findViewById(R.id.promotionDetailBorderLayout);
        paddingValue = Utility.convertDpToPx(this, 10);
        // The border spans the screen width minus 10dp.
        promotionDetailBorderLayout.setLayoutParams(new LinearLayout.LayoutParams(fullScreenWidth - paddingValue, ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable drawable = ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.promo_detail_placeholder);
        targetWidth = drawable.getIntrinsicWidth();
        targetHeight = drawable.getIntrinsicHeight();
        paddingValue = Utility.convertDpToPx(this, 26);
        // The pager keeps the placeholder's aspect ratio at the padded width. For example, a
        // 600x400 placeholder on a 1080px screen with 78px of padding gives width 1002 and height
        // 400/600*1002 = 668. The float cast keeps the ratio from truncating to 0 whenever the
        // height is less than the width.
        int actualHeight = (int) ((((float) targetHeight) / targetWidth) * (fullScreenWidth - paddingValue));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(fullScreenWidth - paddingValue, actualHeight);
        layoutParams.gravity = Gravity.CENTER;

        ViewPager imageViewPager = (ViewPager) findViewById(R.id.pager);
        imageViewPager.setLayoutParams(layoutParams);

        context = PromotionDetailActivity.this;
        id = getIntent().getStringExtra("ID");
        isDirect = getIntent().getBooleanExtra("DIRECT", false);

        // A direct open logs two events: one carries the id as a "promo_id" parameter, and the
        // other embeds the id in the event name.
        if(isDirect) {
            Log.d("FLURRY", "Push: Open Promotion Id :");
            Map<String, String> params = new HashMap<String, String>();
            params.put("promo_id", id);
            FlurryUtil.logEvent("Push: Open Promotion Id :", params);
            FlurryUtil.logEvent("Push: Open Promotion Id : " + id);
        }

        // Opening the promotion drops its id from the pending promotion notification list, which
        // is where the "View Later" choice in PromotionNotificationHandler puts it.
        NotificationUtil.getPromotionNotificationList().removeNotification(id);
        Log.d("promotion ID:", id);

        FlurryUtil.onPageView();
        FlurryUtil.logEvent("Page: Promo Detail.");
        // The load starts only after the pager has been sized, so the pages are added into the
        // final layout.
        new LoadingTask().execute();
    }

    /**
     * Needs promotion to be loaded already, since the first line reads its id. The default image
     * URL is built from the promotion id and is replaced by the URL of the first media item whose
     * type is "i", in any case.
     */
    public void sharePromotionButtonListener(View view) {

        String imageUrl = "http://iphoneapp.venue.example/i/pl/" + promotion.getId() + ".png";
        for(EventMedia content : promotion.getMediaList()) {
            if("i".equalsIgnoreCase(content.getType())) {
                imageUrl = content.getUrl();
                break;
            }
        }
        // The description is followed by two CRLF line breaks before the shared link.
        final Intent intent = ShareUtils.share(this, view, promotion.getDescription() + "\r\n\r\n", promotion.getTitle(), "http://www.venue.example", imageUrl);
        // A null intent means nothing was chosen, so no event is logged and no activity is
        // started.
        if (intent == null) return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("promo_id", id);
        FlurryUtil.logEvent("Share Promotion :", params);
        FlurryUtil.logEvent("Share Promotion : " + id);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // After a direct open there is no previous screen in this task. Back therefore starts
        // MainActivity with CLEAR_TOP, which removes any activities above an existing
        // MainActivity, and then closes this screen.
        if(isDirect) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(getApplicationContext(), MainActivity.class);
            startActivity(i);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private class LoadingTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The returned promotion is discarded here. Only an ImpactException matters,
                // turning the result into -1; other exceptions are not caught.
                dc.getPromotionDetail(id);
            } catch(ImpactException ex) {
                Log.e(getClass().getName(), ex.getMessage());
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // A failed background load is rethrown so it reaches the same dialog as a failure
                // of the fetch below.
                if(result < 0) {
                    throw new ImpactException("Loading error");
                }
                // This second fetch runs on the UI thread and is what actually sets the promotion
                // field.
                promotion = dc.getPromotionDetail(id);
            } catch(ImpactException ex) {

                // The activity is used as the dialog context. The dialog is not cancelable, so
                // only OK dismisses it, and OK finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Unable to load the data.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                // The dialog's OK button closes the screen.
                return;
            }

            // A null promotion that came without an exception closes the screen without showing a
            // message.
            if(promotion == null) {
                finish();
                return;
            }

            ((ImageView) findViewById(R.id.promotionDetailImagePlaceholder)).setVisibility(View.GONE);

            // The adapter picks a fragment type for each media item.
            ArrayList<EventMedia> list = promotion.getMediaList();
            PromotionPagerAdapter adapter = new PromotionPagerAdapter(getSupportFragmentManager(), list);
            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);

            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(pager);

            // With zero or one page, the dots would tell the user nothing, so they are hidden.
            if(list.size() < 2) {
                indicator.setVisibility(View.GONE);
            }

            TextView tv = (TextView) findViewById(R.id.promotionDetailTitleText);
            tv.setText(promotion.getTitle());
            // Registering the title and the description lets a long press open this activity's
            // context menu on them.
            registerForContextMenu(tv);

            tv = (TextView) findViewById(R.id.promotionDetailDescriptionText);
            tv.setText(promotion.getDescription());
            registerForContextMenu(tv);

            ((LinearLayout) findViewById(R.id.loadingOverlayLayout)).setVisibility(View.GONE);
        }
    }
}
