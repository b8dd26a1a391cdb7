/*
 * Decides on creation whether to show a promotional event popup. If it shows, it sizes the image
 * and button bar from the screen and records viewing state in the "ImpactApp" shared preferences.
 * Two static flags are shared by all instances for the life of the process: isShowing blocks a
 * second popup while one is up, and isShowAgainInSession turns popups off after the dismiss, event
 * or not-show-again button is pressed. checkValidity combines the server's EventPopup dates with
 * the stored preferences. Every path in onCreate that decides against showing finishes at once
 * with RESULT_OK, and the event button returns result code 99 to the caller.
 */
package com.mobile.promkitti.impactapp.events.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.promkitti.impactapp.ImpactActivity;
import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.valueobjects.EventPopup;

import java.util.Date;

public class EventPopupActivity extends ImpactActivity {

    private static boolean isShowing = false;
    /**
     * Nothing in this class sets it back to true, so once cleared it stays false until the process
     * restarts.
     */
    private static boolean isShowAgainInSession = true;

    private DataController dc = DataController.getInstance();
    /**
     * Set only by the instance that passed every check and finished setup, so only that instance
     * clears isShowing in onDestroy.
     */
    private boolean shown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isShowing && isShowAgainInSession) {
            try {
                setContentView(R.layout.event_popup);

                // A null result means there is no popup, and checkValidity rejects it.
                EventPopup eventPopup = dc.requestEventPopup();

                if (!checkValidity(eventPopup)) {
                    isShowing = false;
                    setResult(RESULT_OK);
                    finish();
                    return;
                }

                ImageView popupImageView = (ImageView) findViewById(R.id.eventPopupImage);
                // Setting Layoutparams
                popupImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                ViewGroup.LayoutParams layoutParams = popupImageView.getLayoutParams();
                try {
                    // The image gets 60% of the display height and 80% of its width, replacing the
                    // params set just above. On a 1080x1920 screen that is 1152 px high and 864 px
                    // wide.
                    layoutParams.height = (int) (size.y * 0.6);
                    layoutParams.width = (int) (size.x * 0.8);
                } catch (Exception e) {
                    Log.e("EventPopup", e.getMessage() == null ? "" : e.getMessage());
                    return;
                }


                // Adding the fetched values to views

                popupImageView.setScaleType(ImageView.ScaleType.FIT_END);
                popupImageView.setVisibility(View.VISIBLE);
                // getDrawableFromId returns null if the image fails to load, which leaves the
                // image view empty.
                popupImageView.setImageDrawable(getDrawableFromId(eventPopup.getId(), eventPopup.getImageType()));
                popupImageView.invalidate();


                LinearLayout buttonBarLayout = (LinearLayout) findViewById(R.id.buttonBarLayout);
                ViewGroup.LayoutParams buttonParams = buttonBarLayout.getLayoutParams();
                try {
                    // The button bar is given the image's 80% width so the two line up.
                    buttonParams.width = (int) (size.x * 0.8);
                    buttonBarLayout.invalidate();
                } catch (Exception e) {
                    Log.e("EventPopup", e.getMessage() == null ? "" : e.getMessage());
                    return;
                }

                // The flags are set only here, after every sizing step has worked.
                isShowing = true;
                shown = true;

            } catch (Exception e) {
                // Any failure above closes the popup as if there were nothing to show. isShowing
                // is still false because the flag is set last.
                Log.e("EventPopup", e.getMessage() == null ? "" : e.getMessage());
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Either another popup is already up or popups were turned off for this session.
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the shown popup closes (back key, recreation), a later one may show again. A
        // blocked one leaves the flag to the popup that is up.
        if (shown) {
            isShowing = false;
        }
    }

    /**
     * Preferences used: popupLastUpdateDate (0 means never stored), popupLastViewDate and
     * notShowAgain. The checks run in order: outside the start and end window gives false; a first
     * sighting or a newer server update resets state and gives true; elapsed repeat hours give
     * true; otherwise the popup shows unless the user turned it off.
     */
    private boolean checkValidity(EventPopup eventPopup) {
        Log.i("checkValidity", "------------------");
        if (eventPopup == null) {
            Log.i("checkValidity", "eventPopup = null => NOT show popup");
            return false;
        }
        SharedPreferences sharedPref = getSharedPreferences("ImpactApp", Context.MODE_PRIVATE);
        Long popupLastUpdateDateInMillis = sharedPref.getLong("popupLastUpdateDate", 0l);
        Long popupLastViewDateInMillis = sharedPref.getLong("popupLastViewDate", 0l);
        Boolean notShowAgain = sharedPref.getBoolean("notShowAgain", false);

        Log.i("checkValidity", "System.currentTimeMillis(): " + new Date(System.currentTimeMillis()));
        Log.i("checkValidity", "popupLastUpdateDate: " + new Date(popupLastUpdateDateInMillis));
        Log.i("checkValidity", "real-time popupLastUpdateDate: " + eventPopup.getLastUpdateDate());
        Log.i("checkValidity", "popupStartDate: " + eventPopup.getStartDate());
        Log.i("checkValidity", "popupEndDate: " + eventPopup.getEndDate());
        Log.i("checkValidity", "popupLastViewDate: " + new Date(popupLastViewDateInMillis));
        Log.i("checkValidity", "notShowAgain: " + notShowAgain);


        // Both ends of the window are inclusive, and the start and end dates must not be null.
        if ((System.currentTimeMillis() >= eventPopup.getStartDate().getTime()
                && System.currentTimeMillis() <= eventPopup.getEndDate().getTime())) { // within the allowed period
            // 0 is the getLong default passed above, so it marks that nothing was stored yet.
            if (popupLastUpdateDateInMillis == 0l) {//first time (not found in pref)
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("popupLastUpdateDate", eventPopup.getLastUpdateDate().getTime());
                editor.putLong("popupLastViewDate", System.currentTimeMillis());
                editor.putBoolean("notShowAgain", false);
                editor.apply();

                Log.i("checkValidity", "first time (not found in pref) => show popup");
                return true;
            } else if (eventPopup.getLastUpdateDate().getTime() > popupLastUpdateDateInMillis) {// lastUpdate is not latest
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("popupLastUpdateDate", eventPopup.getLastUpdateDate().getTime());
                editor.putLong("popupLastViewDate", System.currentTimeMillis());
                editor.putBoolean("notShowAgain", false);
                editor.apply();

                Log.i("checkValidity", "lastUpdate is not latest => show popup");
                return true;
            }
        } else { // before start, after end
            Log.i("checkValidity", "before start, after end => NOT show popup");
            return false;
        }

        // With repeatHours = 24 and a last view at T, this branch shows the popup once the clock
        // passes T + 86,400,000 ms. A zero or negative value turns this branch off.
        if (eventPopup.getRepeatHours() > 0 && System.currentTimeMillis() > popupLastViewDateInMillis + eventPopup.getRepeatHours() * 60 * 60 * 1000) {// pass repeatTime
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("popupLastViewDate", System.currentTimeMillis());
            editor.putBoolean("notShowAgain", false);
            editor.apply();

            Log.i("checkValidity", "after repeating hours => show popup");
            return true;
        }

        if (!notShowAgain) {// not pass repeat, but not check
            SharedPreferences.Editor editor = sharedPref.edit();
            // Refreshing the view time restarts the repeat-hours countdown from this showing.
            editor.putLong("popupLastViewDate", System.currentTimeMillis());
            editor.apply();
            Log.i("checkValidity", "others => NOT show popup");
            return true;
        } else {
            Log.i("checkValidity", "others => NOT show popup");
            return false;
        }
    }

    /**
     * Only ImpactException is caught and turned into a null drawable. Other exceptions reach the
     * catch in onCreate.
     */
    private Drawable getDrawableFromId(String id, String imageType) {
        Drawable imgDrawable;
        try {
            Log.i("getEventPopupImage-id", id);
            Log.i("getEventPopupImage-type", imageType);
            imgDrawable = dc.getEventPopupImage(id, imageType);
        } catch (ImpactException e) {
            Log.e("AdLoaderImageView", e.getMessage() == null ? "" : e.getMessage());
            imgDrawable = null;
        }
        return imgDrawable;
    }

    public void popupDismissButtonListener(View view) {
        // No result is set, so the caller gets RESULT_CANCELED. The flags can be changed after
        // finish() because finish only schedules the close.
        this.finish();
        isShowing = false;
        isShowAgainInSession = false;
    }

    public void eventPopupButtonListener(View view) {
        // 99 tells the caller that the user chose the event itself.
        setResult(99);
        finish();
        isShowing = false;
        isShowAgainInSession = false;
    }

    public void doNothingButtonListener(View view) {
        // Only the in-progress flag is cleared. The activity stays open and the session flag is
        // unchanged.
        isShowing = false;
    }

    /**
     * Toggles the stored notShowAgain value and swaps the button image to match. It also turns
     * popups off for the session, but leaves the activity open.
     */
    public void notShowAgainButtonListener(View view) {
        SharedPreferences sharedPref = getSharedPreferences("ImpactApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Boolean notShowAgain = sharedPref.getBoolean("notShowAgain", false);

        ImageButton notShowAgainBt = (ImageButton) findViewById(R.id.donotShowAgainButton);

        if (notShowAgain) {
            editor.putBoolean("notShowAgain", false);
            notShowAgainBt.setImageDrawable(getResources().getDrawable(R.drawable.donotshowagain_a_n));
        } else {
            editor.putBoolean("notShowAgain", true);
            notShowAgainBt.setImageDrawable(getResources().getDrawable(R.drawable.donotshowagain_b_n));
        }
        editor.apply();
        notShowAgainBt.invalidate();

        isShowing = false;
        isShowAgainInSession = false;
    }
}
