/*
 * Forwards analytics calls to FlurryAgent: session start and end, page views and named events with
 * or without parameters. Each call is skipped while Constants.FLURRY_ENABLED is false, so nothing
 * reaches Flurry then. A page view is a plain logEvent under the fixed name in PAGE_VIEW, so the
 * same flag governs it.
 */
package com.mobile.promkitti.impactapp.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.mobile.promkitti.impactapp.Constants;

import java.util.Map;

/**
 * Analytics calls, handed on to Flurry while it is enabled.
 */
public class FlurryUtil {
    private static final String PAGE_VIEW = "Page View";

    private FlurryUtil() {
    }

    public static void onStartSession(Context context) {
        if (Constants.FLURRY_ENABLED) {
            FlurryAgent.onStartSession(context);
        }
    }

    public static void onEndSession(Context context) {
        if (Constants.FLURRY_ENABLED) {
            FlurryAgent.onEndSession(context);
        }
    }

    /**
     * Flurry counts page views as an event of their own.
     */
    public static void onPageView() {
        logEvent(PAGE_VIEW);
    }

    public static void logEvent(String event) {
        if (Constants.FLURRY_ENABLED) {
            FlurryAgent.logEvent(event);
        }
    }

    /**
     * The parameter map is passed to Flurry as it is.
     */
    public static void logEvent(String event, Map<String, String> params) {
        if (Constants.FLURRY_ENABLED) {
            FlurryAgent.logEvent(event, params);
        }
    }
}
