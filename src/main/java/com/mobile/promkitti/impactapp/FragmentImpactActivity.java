package com.mobile.promkitti.impactapp;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that hold fragments, with the same look as ImpactActivity.
 */
public class FragmentImpactActivity extends FragmentActivity {
}
