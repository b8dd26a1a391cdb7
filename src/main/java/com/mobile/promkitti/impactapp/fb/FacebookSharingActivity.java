/*
 * Handles a plain-text send by sharing a Facebook link, then closes itself. onCreate checks the
 * incoming intent and passes it to shareLink. shareLink builds the link from the "FB_BUNDLE"
 * extras and the subject and text extras, then opens the share dialog. finish() runs on every
 * path, including when nothing was shown.
 */
package com.mobile.promkitti.impactapp.fb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookSharingActivity extends AppCompatActivity {

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before the CallbackManager and ShareDialog below are created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only an ACTION_SEND with type "text/plain" reaches shareLink. Any other action, or a
        // null or different type, goes straight to finish().
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                shareLink(intent);
            }
        }
        this.finish();
    }

    private void shareLink(Intent intent) {
        // When the dialog cannot show link content, no extras are read and nothing is shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            //Get FB bundle
            Bundle bundle = intent.getBundleExtra("FB_BUNDLE");
            // A text shared from another app has no FB_BUNDLE.
            if (bundle == null) {
                bundle = Bundle.EMPTY;
            }
            // A missing key gives null, so its Uri below stays null. With Bundle.EMPTY, both URLs
            // are null.
            String contentUrl = bundle.getString("CONTENT_URL");
            String imageUrl = bundle.getString("IMAGE_URL");

            Uri uri = null;
            if (contentUrl != null) {
                uri = Uri.parse(contentUrl);
            }

            // The subject becomes the title and EXTRA_TEXT the description. Either may be null
            // when the sender left it out.
            String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            Uri uriImage = null;
            if (imageUrl != null) {
                uriImage = Uri.parse(imageUrl);
            }

            String description = intent.getStringExtra(Intent.EXTRA_TEXT);

            //Debugging
            Log.e("FB", "contentURL:" + contentUrl);
            Log.e("FB", "contentTitle:" + title);
            Log.e("FB", "imageUrl:" + imageUrl);
            Log.e("FB", "contentDesc:" + description);

            //Create new linkcontent
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(uri)
                    .setContentTitle(title)
                    .setImageUrl(uriImage)
                    .setContentDescription(description)
                    .build();

            //Show dialog to finish share
            shareDialog.show(linkContent);
        }
    }
}
