// Stand-in for the Facebook SDK's share dialog: it opens Facebook's web share page for the link.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final String SHARER = "https://www.facebook.com/sharer/sharer.php";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    /**
     * This stub always opens the web page; the SDK may open the Facebook app.
     */
    public void show(ShareLinkContent content) {
        Uri.Builder page = Uri.parse(SHARER).buildUpon();
        if (content.getContentUrl() != null) {
            page.appendQueryParameter("u", content.getContentUrl().toString());
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page.build()));
    }
}
