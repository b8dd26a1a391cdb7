package com.mobile.promkitti.impactapp.common;

/**
 * The browser screen, for an event's Facebook page.
 */
public class FacebookBrowserActivity extends BrowserActivity {
}
