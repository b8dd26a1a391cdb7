/*
 * Drives the events tab of MainActivity under Robolectric, with the test backend that
 * TestApp.useBackend installs before each test. open() launches the activity in English, keeps its
 * list view in the list field and returns the section adapter wrapped inside the list's
 * HeaderViewListAdapter. The adapter, row and click helpers all read that field, so open must run
 * first in any test that uses them. Row positions run ad, traffic, then event rows, with the
 * "more" footer right after the last event. tearDown pauses, stops and destroys any opened
 * activity so the next test starts without it.
 */
package com.mobile.promkitti.impactapp.events.list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.Constants;
import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.TestApp;
import com.mobile.promkitti.impactapp.common.AmazingListView;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.events.ad.AdListActivity;
import com.mobile.promkitti.impactapp.events.detail.EventDetailsActivity;
import com.mobile.promkitti.impactapp.react.ReactTrafficActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventListFragmentTest {
    private ActivityController<MainActivity> controller;
    private AmazingListView list;

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private SectionListAdapter open() {
        controller = TestApp.openMain("en");
        list = (AmazingListView) TestApp.currentTab(controller.get()).getView().findViewById(R.id.lsComposer);
        return adapter();
    }

    private SectionListAdapter adapter() {
        // getWrappedAdapter returns the section adapter, whose count leaves out the footer row
        // that list.getAdapter() includes.
        return (SectionListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View row(int position) {
        // Builds a fresh row view through the outer adapter with no recycled view, so a position
        // just past the wrapped count reaches the footer.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(int position) {
        // The row view is built fresh rather than taken from the screen, and the position also
        // serves as the item id.
        list.performItemClick(row(position), position, position);
    }

    @Test
    public void eventsTabListsSectionsAndOpensTheTappedRow() {
        SectionListAdapter adapter = open();

        // Sections come in this order, so position 0 is the ad row, 1 is the traffic row and 2 is
        // the first event under Today Events.
        assertEquals("[ADS, Traffic, Today Events, Upcoming Events]", Arrays.toString(adapter.getSections()));
        assertEquals("Traffic now", text(row(1), R.id.titleText));
        assertEquals("Heavy traffic on Chaengwattana Road.", text(row(1), R.id.trafficText));
        View today = row(2);
        assertEquals("Today Events", text(today, R.id.header));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.today_event_title_bg),
                ((ColorDrawable) today.findViewById(R.id.header).getBackground()).getColor());
        assertEquals("Bangkok International Motor Show", text(today, R.id.titleText));
        assertTrue(text(today, R.id.dateLocationText).endsWith("| Challenger Hall 1-3"));
        // Row 3 is in the same section as row 2, so only the first row of a section shows its
        // header.
        assertEquals(View.GONE, row(3).findViewById(R.id.header).getVisibility());
        View upcoming = row(5);
        assertEquals("Upcoming Events", text(upcoming, R.id.header));
        assertEquals("Garden Expo", text(upcoming, R.id.titleText));
        // Starts at 2 to skip the ad and traffic rows, and no listed event may carry id 099.
        for (int position = 2; position < adapter.getCount(); position++) {
            assertTrue(!"099".equals(adapter.getItem(position).getId()));
        }

        // TestApp.started returns the intent that the action launched, and the event at position 2
        // has id 101.
        Intent details = TestApp.started(() -> click(2));
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("ID"));
        assertEquals(AdListActivity.class.getName(), TestApp.startedClass(() -> click(0)));
        assertEquals(ReactTrafficActivity.class.getName(), TestApp.startedClass(() -> click(1)));
    }

    @Test
    public void adRowShowsTheNextBannerAfterTheDisplayTime() {
        open();

        // The null check matters because banner returns null until an image is loaded, and a null
        // drawable would otherwise match it. Waiting for AB-1 and then AB-2 shows that the ad row
        // moves on to the next banner.
        TestApp.waitFor(() -> shownBanner() != null && shownBanner() == banner("AB-1"));
        TestApp.waitFor(() -> shownBanner() != null && shownBanner() == banner("AB-2"));
    }

    /** The image of the ad row on screen. */
    private Drawable shownBanner() {
        // Child 0 is the ad row because the list is still at the top, and the banner image is the
        // first child of the LoaderAdView.
        LoaderAdView adView = (LoaderAdView) list.getChildAt(0).findViewById(R.id.loaderAdView);
        return ((ImageView) adView.getChildAt(0)).getDrawable();
    }

    private static Drawable banner(String id) {
        DataController dc = DataController.getInstance();
        try {
            // Returns null while the image is not loaded, so the wait above keeps polling instead
            // of matching.
            return dc.isAdBannerImageLoaded(id) ? dc.getAdBannerImage(id) : null;
        } catch (ImpactException e) {
            // A load error fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    @Test
    public void moreRowLoadsTheEventsAfterTheLastOne() {
        SectionListAdapter adapter = open();
        // count excludes the footer, so position count is the "more" row: with N events it sits at
        // N, and after one load it sits at N + 5.
        int count = adapter.getCount();
        assertEquals(1, list.getFooterViewsCount());

        click(count);
        TestApp.waitFor(() -> adapter.getCount() == count + 5);
        // The last of the five added rows, at count + 4, is event 130.
        assertEquals("130", adapter.getItem(count + 4).getId());

        // Clicking the footer again at its new position finds no further events, and the footer is
        // removed.
        click(adapter.getCount());
        TestApp.waitFor(() -> list.getFooterViewsCount() == 0);
    }

    @Test
    public void pullToRefreshReloadsTheList() {
        SectionListAdapter before = open();
        EventListFragment fragment = (EventListFragment) TestApp.currentTab(controller.get());

        fragment.onRefresh();
        // Advances the main looper's clock two seconds so that work the refresh posts with a delay
        // can run; the wait then polls until a new adapter replaces the old one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.waitFor(() -> adapter() != before);

        // The reload gives the same number of rows as the first load.
        assertEquals(before.getCount(), adapter().getCount());
    }

    @Test
    public void backendDownLeavesTheListEmpty() {
        // With the backend unreachable, the fragment hides its loading overlay and never sets an
        // adapter.
        TestApp.backendDown();
        controller = TestApp.openMain("en");
        View view = TestApp.currentTab(controller.get()).getView();

        assertEquals(View.GONE, view.findViewById(R.id.loadingOverlayLayout).getVisibility());
        assertNull(((AmazingListView) view.findViewById(R.id.lsComposer)).getAdapter());
    }

    @Test
    public void changedCalendarEventIsShownOnce() {
        // Seeds two preference entries keyed by events 101 and 102 before the tab opens; with them
        // present, loading the list shows one dialog per event, as checked below.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("EV-101", "20991231:1").putString("EV-102", "20991231:1").commit();
        // Clears dialogs left from earlier tests so that the count covers only this one.
        ShadowAlertDialog.reset();
        open();

        // Each changed event has its own dialog, whose button opens that event.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            AlertDialog dialog = (AlertDialog) shown;
            String message = shadowOf(dialog).getMessage().toString();
            // The positive button starts the event's detail screen, and the message title tells
            // which event the dialog is for.
            Intent view = TestApp.started(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
            assertEquals(message.startsWith("Rock Night Concert") ? "102" : "101", view.getStringExtra("ID"));
        }

        // After a refresh no dialog appears, so each change is announced only once.
        ShadowAlertDialog.reset();
        SectionListAdapter before = adapter();
        ((EventListFragment) TestApp.currentTab(controller.get())).refresh();
        TestApp.waitFor(() -> adapter() != before);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
