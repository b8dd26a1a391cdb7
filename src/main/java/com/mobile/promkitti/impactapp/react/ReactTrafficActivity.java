/*
 * Shows an empty ReactRootView, then loads the traffic news off the UI thread. Back on the UI
 * thread it either shows an error dialog that closes the screen, or starts the "Traffic" component
 * with three strings as its initial properties, using the engine shared through getReactInstance.
 */
package com.mobile.promkitti.impactapp.react;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactRootView;
import com.mobile.promkitti.impactapp.Constants;
import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.valueobjects.Traffic;

/**
 * The traffic news, drawn by the React component "Traffic" from its title, text and long
 * description.
 */
public class ReactTrafficActivity extends ImpactReactActivity {
    /**
     * Kept in a field so onPostExecute can start the component inside the view already on screen.
     */
    private ReactRootView reactRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactRootView = new ReactRootView(this);
        setContentView(reactRootView);
        new LoadingTask().execute();
    }

    private class LoadingTask extends AsyncTask<Void, Void, Traffic> {
        @Override
        protected Traffic doInBackground(Void... params) {
            try {
                return DataController.getInstance().getTraffic();
            } catch (ImpactException e) {
                Log.e(getClass().getName(), e.getMessage() == null ? "" : e.getMessage());
                // Returning null tells onPostExecute that loading failed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Traffic traffic) {
            if (traffic == null) {
                // Not cancelable, so the dialog can only be left through OK, which finishes the
                // activity.
                new AlertDialog.Builder(ReactTrafficActivity.this)
                        .setMessage(Constants.ERR_CONNECTION_ERROR)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).create().show();
                return;
            }
            // These keys are the properties the component receives. The getter getLongDesc is
            // passed under the key longDescription.
            Bundle properties = new Bundle();
            properties.putString("title", traffic.getTitle());
            properties.putString("description", traffic.getDescription());
            properties.putString("longDescription", traffic.getLongDesc());
            // Called on the UI thread; the first call builds the shared engine.
            reactRootView.startReactApplication(getReactInstance(), "Traffic", properties);
        }
    }
}
