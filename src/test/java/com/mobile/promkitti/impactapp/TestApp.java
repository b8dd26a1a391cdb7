package com.mobile.promkitti.impactapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mobile.promkitti.impactapp.common.DataController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend stand-in on a free port, reached over HTTPS through the JVM's proxy
 * settings as the app would reach it, and waiting for the app's background loads.
 */
public final class TestApp {
    private static ServerSocket server;

    private TestApp() {
    }

    /** Starts the backend stand-in once, points the proxy at it and empties the app's caches; English. */
    public static synchronized void useBackend() throws IOException {
        if (server == null) {
            Path trustStore = Files.createTempDirectory("backend").resolve("trust.p12");
            try {
                server = Backend.start(0, Path.of("stubs/backend/data"), trustStore);
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", Backend.PASSWORD);
        }
        proxyTo(server.getLocalPort());
        DataController dc = DataController.getInstance();
        dc.clearCache();
        dc.clearCalendarCache();
        dc.clearAdCache();
        dc.clearPromotionCache();
        dc.setLanguage("en");
    }

    /** Points the proxy at a port where nothing listens. */
    public static void backendDown() {
        proxyTo(1);
    }

    private static void proxyTo(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app as installed from a signed package, whose certificates StartActivity logs. */
    public static void installSigned() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature("0102030405")};
    }

    /** The fragment of MainActivity's current tab, once its content has loaded. */
    public static Fragment currentTab(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
            View view = fragment == null ? null : fragment.getView();
            View overlay = view == null ? null : view.findViewById(R.id.loadingOverlayLayout);
            return view != null && (overlay == null || overlay.getVisibility() != View.VISIBLE);
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** MainActivity started in a language, as the language option leaves the preferences. */
    public static ActivityController<MainActivity> openMain(String language) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("language", language).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The activity that an action starts, after the looper has run. */
    public static Intent started(Runnable action) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String startedClass(Runnable action) {
        Intent intent = started(action);
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
