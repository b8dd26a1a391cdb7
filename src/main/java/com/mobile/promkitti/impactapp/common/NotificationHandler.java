package com.mobile.promkitti.impactapp.common;

/**
 * Shows a push received while the app runs and lets the user view its item now or later.
 */
public interface NotificationHandler {
    void process();
}
