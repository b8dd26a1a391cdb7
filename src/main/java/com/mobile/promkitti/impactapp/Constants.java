/*
 * Collects app-wide fixed values: server address, language codes, preference file name, log tags,
 * preference-key prefixes, result codes and feature switches. It also holds two mutable static
 * flags. StartActivity reads PREFS_NAME and PREFIX_CALENDAR_EVENT to prune stored calendar events,
 * and sets the active flag in onStart.
 */
package com.mobile.promkitti.impactapp;

public class Constants {

    /**
     * Base address of the backend, over HTTPS.
     */
    public static final String SERVER_URL = "https://app.example/i";

    public static final String LANGUAGE_THAI = "th";
    public static final String LANGUAGE_ENGLISH = "en";
    /**
     * The default is an alias of LANGUAGE_THAI, so changing that constant changes the default too.
     */
    public static final String LANGUAGE_DEFAULT = LANGUAGE_THAI;

    public static final String ERR_CONNECTION_ERROR = "Unable to load the data.";

    public static final String PREFS_NAME = "ImpactApp";

    public static final String TAG_APP = "IMPACTAPP";
    public static final String TAG_ERROR = "ERR";

    public static final String TAG_EVENT_LIST_FRAGMENT = "EventListFragment";

    public static final String SPACE = " ";

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Preference-key prefixes; StartActivity treats any key starting with PREFIX_CALENDAR_EVENT as
     * a stored event whose value begins with a yyyyMMdd date.
     */
    public static final String PREFIX_CALENDAR_EVENT = "EV-";
    public static final String PREFIX_TRAFFIC = "TF-";
    public static final String PREFIX_AD_BANNER = "AB-";
    public static final String PREFIX_PROMOTION = "PR-";
    public static final String PREFIX_ADVERTISEMENT = "AD-";
    public static final String PREFIX_PARKING_DETAIL = "PK-";

    /**
     * These numbers match the HTTP status codes for success and server error.
     */
    public static final int RESULT_CODE_OK = 200;
    public static final int RESULT_CODE_ERROR = 500;

    // Rate application prompt: days and launches before prompting
    public static final int APP_RATE_DAYS_UNTIL_PROMPT = 1;
    public static final int APP_RATE_LAUNCHES_UNTIL_PROMPT = 20;

    public static final boolean FLURRY_ENABLED = true;

    public static final boolean PUSH_NOTIFICATION_ENABLED = true;
    public static final boolean PUSH_IN_PRODUCTION = true;

    /**
     * Process-wide flags that stay false until a setter runs; nothing here persists them, so they
     * start over with each new process.
     */
    private static boolean isActive = false;
    private static boolean isLocationPermissionAllowed = false;

    public static boolean isLocationPermissionAllowed() {
        return isLocationPermissionAllowed;
    }

    public static void setLocationPermissionAllowed(boolean isAllowed) {
        isLocationPermissionAllowed = isAllowed;
    }

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static members.
     */
    private Constants() {
    }

    public static synchronized void setActive(boolean value) {
        isActive = value;
    }

    public static boolean isActive() {
        return isActive;
    }
}
