/*
 * Checks that the traffic screen, once the test backend has answered, shows the traffic title,
 * short text and long description as text. It runs the main looper until some text in the window
 * equals the title, then looks for the other two texts among those gathered.
 */
package com.mobile.promkitti.impactapp.react;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReactTrafficActivityTest {

    @Test
    public void trafficScreenShowsTitleTextAndLongDescription() throws Exception {
        TestApp.useBackend();
        ReactTrafficActivity activity = Robolectric.buildActivity(ReactTrafficActivity.class).setup().get();
        List<String> texts = new ArrayList<>();

        TestApp.waitFor(() -> {
            // The list is emptied on each poll so that texts of earlier layouts are not counted
            // again.
            texts.clear();
            return collect(activity.getWindow().getDecorView(), texts).contains("Traffic now");
        });

        assertTrue(texts.contains("Heavy traffic on Chaengwattana Road."));
        assertTrue(texts.contains("Use the Popular Road entrance; the expressway exit is closed until 18:00."));
    }

    /**
     * Walks the views depth first: a TextView adds its text, and any other view counts only
     * through its children.
     */
    private static List<String> collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
