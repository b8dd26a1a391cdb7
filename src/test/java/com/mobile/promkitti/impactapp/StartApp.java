/*
 * Runs the app's real startup path on a simulated 360x640dp xhdpi screen and renders each main tab
 * to an image. The local backend and a signed package are set up before StartActivity is built.
 * The intent the splash starts is then captured and reused to build MainActivity. For each tab,
 * the test waits for the tab's content to load, draws the window's decor view into a bitmap and
 * dumps its visible texts.
 */
package com.mobile.promkitti.impactapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host, against the backend stand-in: ImpactApp, then
 * StartActivity, whose splash leads to MainActivity. Each tab of MainActivity is shown in turn,
 * saved as a PNG under target/screens/ and its texts printed. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        TestApp.useBackend();
        TestApp.installSigned();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Advances the main looper's clock two seconds so delayed posts due in that window run;
        // the splash must start MainActivity within it, or the next line gets null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Reusing the intent the splash recorded gives MainActivity the same extras the splash
        // set.
        Intent main = shadowOf(start.get()).getNextStartedActivity();
        start.pause().stop().destroy();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();
        File screens = new File("target/screens");
        // mkdirs returns false when the folder already exists, and that result is ignored; if the
        // folder can't be made, the FileOutputStream below throws.
        screens.mkdirs();
        for (int tab = 0; tab < 5; tab++) {
            activity.showTab(tab);
            // Blocks until the fragment has a view and its loading overlay, if any, isn't visible;
            // TestApp.waitFor fails after 20 seconds.
            Fragment fragment = TestApp.currentTab(activity);
            // One more simulated second lets posts scheduled after the load run before drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Two tabs sharing a fragment class would write the same PNG.
            String name = fragment.getClass().getSimpleName();
            View root = activity.getWindow().getDecorView();
            // At xhdpi's 2x density the 360x640dp screen is 720x1280 px; createBitmap throws if
            // the decor view has zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + name + " (target/screens/" + name + ".png)");
            printTexts(root);
        }
        controller.pause().stop().destroy();
    }

    /**
     * Prints texts depth-first in child order, skipping empty ones; a view that isn't VISIBLE
     * returns before recursing, so its whole subtree is left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
