/*
 * Shows a splash screen for two seconds, then opens MainActivity and finishes. Before scheduling
 * that, onCreate drops stored calendar events whose date has passed and logs the screen density
 * and signing-certificate hashes. It also clears the DataController cache and records a push-open
 * analytics event when asked. A static Handler holds the pending splash end; onStop cancels it and
 * onRestart posts it again, so the delay restarts whenever the screen comes back.
 */
package com.mobile.promkitti.impactapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.react.ImpactReactActivity;
import com.mobile.promkitti.impactapp.util.FlurryUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartActivity extends ImpactReactActivity {

    /**
     * Splash delay in milliseconds, two seconds.
     */
    private static final long SPLASHTIME = 2000;
    private static final String DATE_FORMAT = "yyyyMMdd";
    private ImageView splash;
    /**
     * Message code 0, which onStop passes to removeMessages.
     */
    private static final int STOPSPLASH = 0;
    private static Handler splashHandler = new Handler();

    /**
     * SimpleDateFormat is not thread-safe, so each instance keeps its own, and only onCreate uses
     * it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

    private SharedPreferences mPrefs;

    /**
     * Runs after the splash delay; finish() takes this activity off the back stack, so Back from
     * MainActivity does not return to the splash. It relies on context, which onCreate sets.
     */
    protected void removeSplashScreen() {
        splash.setVisibility(View.GONE);
        Intent mainIntent = new Intent(this, MainActivity.class);
        context.startActivity(mainIntent);
        finish();
    }

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        // This is set before the splash end is posted, because removeSplashScreen starts the next
        // activity through it.
        context = this;

        splash = (ImageView) findViewById(R.id.splashscreen);
        getReactInstance();

        Date now = new Date(System.currentTimeMillis());

        mPrefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        // Remove stored calendar events whose date has passed
        Object[] keys = mPrefs.getAll().keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            if (key.startsWith(Constants.PREFIX_CALENDAR_EVENT)) {

                String value = mPrefs.getString(key, null);
                if (value != null) {
                    // Only the text before the first colon is used. A value of the form
                    // yyyyMMdd:rest parses to midnight of that day, so an event dated today is
                    // already before now and is removed too.
                    String[] arr = value.split(":");
                    String date = arr[0];
                    try {
                        Date d = dateFormat.parse(date);
                        if (d.before(now)) {
                            // Each expired key is removed and committed on its own.
                            SharedPreferences.Editor edit = mPrefs.edit();
                            edit.remove(key);
                            edit.commit();
                        }
                    } catch (ParseException e) {
                        // An unparsable date is only logged; the entry stays and the loop moves
                        // on.
                        Log.e(this.getClass().getName(), e.getLocalizedMessage());
                    }
                }
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // Logs the screen density in dpi, for example 480, under the tag DENSITY.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String d = "" + metrics.densityDpi;
        Log.d("DENSITY", d);

        // Hashes each signing certificate with SHA and logs it Base64-encoded under the tag "kh:";
        // either lookup failure is swallowed and startup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.mobile.promkitti.impactapp",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("kh:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        DataController.getInstance().clearCache();

        // Logged only when the launching intent carries DIRECT set to true; plain launches skip
        // it.
        if(getIntent().getBooleanExtra(ActivityParameters.DIRECT, false)) {
            Log.d("FLURRY", FlurryConstants.PUSH_OPEN_APP);
            FlurryUtil.logEvent(FlurryConstants.PUSH_OPEN_APP);
        }

        // The posted Runnable ends the splash after SPLASHTIME unless onStop cancels it first.
        splashHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                removeSplashScreen();
            }

        }, SPLASHTIME);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a started activity simply closes this activity, whatever the codes.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the app active for callers of Constants.isActive(); onStop here does not clear it.
        Constants.setActive(true);
        FlurryUtil.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending splash end, so MainActivity is not launched while this screen is
        // stopped.
        if (splashHandler != null)
            splashHandler.removeMessages(STOPSPLASH);
        FlurryUtil.onEndSession(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the pending splash end, so a return to the splash screen posts it again.
        splashHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                removeSplashScreen();
            }

        }, SPLASHTIME);
    }

}
