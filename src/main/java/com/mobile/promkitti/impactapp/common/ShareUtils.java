package com.mobile.promkitti.impactapp.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ShareUtils {

    private ShareUtils() {
    }

    /**
     * Builds the share chooser for a text. The link and image also travel in the "FB_BUNDLE"
     * extra, which FacebookSharingActivity reads when Facebook is chosen.
     */
    public static Intent share(Activity activity, View view, String text, String title, String url, String imageUrl) {
        Bundle fbBundle = new Bundle();
        fbBundle.putString("CONTENT_URL", url);
        fbBundle.putString("IMAGE_URL", imageUrl);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.putExtra("FB_BUNDLE", fbBundle);
        return Intent.createChooser(send, title);
    }
}
