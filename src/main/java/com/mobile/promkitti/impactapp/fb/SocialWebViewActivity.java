package com.mobile.promkitti.impactapp.fb;

import com.mobile.promkitti.impactapp.common.BrowserActivity;

/**
 * The browser screen, for the venue's social pages.
 */
public class SocialWebViewActivity extends BrowserActivity {
}
