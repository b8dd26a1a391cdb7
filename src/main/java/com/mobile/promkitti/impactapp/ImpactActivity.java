package com.mobile.promkitti.impactapp;

import android.app.Activity;

/**
 * Base of the app's screens. Their shared look, the title bar over the content, comes from the
 * app theme.
 */
public class ImpactActivity extends Activity {
}
