/*
 * Inflates the social selector layout and, from its two handlers, opens the venue's Facebook or
 * Instagram page inside SocialWebViewActivity. The address goes in the "URL" extra, and each open
 * is logged to Flurry as its own event.
 */
package com.mobile.promkitti.impactapp.fb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.util.FlurryUtil;

public class SocialSelectorViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_selector, container, false);
        return view;
    }


    /**
     * Takes a View so it has the shape of a click handler. Nothing in this class attaches it.
     */
    public void fbButtonListener(View view) {
        Intent intent = new Intent(getActivity(), SocialWebViewActivity.class);
        intent.putExtra("URL", "http://www.facebook.com/IMPACTvenue");
        startActivity(intent);
        // The event is logged after startActivity returns, so it records the request to open the
        // page.
        FlurryUtil.logEvent("Social: Open Facebook");
    }
    public void igButtonListener(View view) {
        Intent intent = new Intent(getActivity(), SocialWebViewActivity.class);
        intent.putExtra("URL", "https://www.instagram.com/impactvenue");
        startActivity(intent);
        FlurryUtil.logEvent("Social: Open Instragram");
    }
}
