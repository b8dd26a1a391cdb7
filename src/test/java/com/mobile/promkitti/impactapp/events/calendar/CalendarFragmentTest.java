/*
 * Drives the calendar tab of MainActivity against the local backend. open() stores the language
 * preference, starts MainActivity, waits for its first tab, switches to tab 1 and waits again,
 * keeping the controller so tearDown can destroy it. Navigation goes through tap() and show(),
 * which both call loaded(), so each step waits until the loading overlay is GONE and the main
 * looper is idle before asserting. The last test builds GridCellAdapter directly, with no
 * activity, to check how month grids are padded.
 */
package com.mobile.promkitti.impactapp.events.calendar;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.TestApp;
import com.mobile.promkitti.impactapp.events.detail.EventDetailsActivity;
import com.mobile.promkitti.impactapp.valueobjects.CalendarEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cell() only searches the grid's current child views, so a day can be found only if its row is
 * laid out at this h800dp screen height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CalendarFragmentTest {
    private ActivityController<MainActivity> controller;
    private CalendarFragment fragment;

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

    private void open(String language) {
        controller = TestApp.openMain(language);
        TestApp.currentTab(controller.get());
        controller.get().showTab(1);
        fragment = (CalendarFragment) TestApp.currentTab(controller.get());
    }

    /**
     * Adds months first, then days; Calendar clamps the day when the target month is shorter, so
     * the 31st plus one month lands on that month's last day.
     */
    private static Calendar day(int months, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    private static String tag(Calendar day) {
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    private String monthTitle() {
        return ((TextView) fragment.getView().findViewById(R.id.currentMonth)).getText().toString();
    }

    /**
     * Returns null when no laid-out cell carries the tag, and a later tap on it then throws a
     * NullPointerException.
     */
    private View cell(String tag) {
        GridView grid = (GridView) fragment.getView().findViewById(R.id.calendar);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i).findViewById(R.id.calendar_day_gridcell);
            if (tag.equals(cell.getTag())) {
                return cell;
            }
        }
        return null;
    }

    private void tap(View view) {
        view.performClick();
        loaded();
    }

    /** Moves the grid to the month of a yyyyMMdd date, as the month arrows do. */
    private void show(String date) {
        fragment.refresh(date, true, false);
        loaded();
    }

    private void loaded() {
        // Waits for GONE, then idles once more so anything the load posted to the main looper has
        // run before assertions.
        TestApp.waitFor(() -> fragment.getView().findViewById(R.id.loadingOverlayLayout).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> listedIds() {
        List<String> ids = new ArrayList<>();
        ListView list = fragment.getListView();
        // Blank rows yield a null id here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((CalendarEvent) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    @Test
    public void calendarShowsTheMonthAndListsTheEventsOfATappedDay() {
        open("en");
        Calendar today = day(0, 0);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(today.getTime()), monthTitle());
        // On the current month the back arrow is INVISIBLE rather than GONE; it turns VISIBLE once
        // a later month is shown.
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.prevMonth).getVisibility());
        View todayCell = cell(tag(today));
        // Drawables loaded from the same resource share one constant state, so this checks that
        // the cell uses calendar_today_h.
        assertSame(RuntimeEnvironment.getApplication().getDrawable(R.drawable.calendar_today_h).getConstantState(),
                todayCell.getBackground().getConstantState());

        tap(todayCell);
        // Only the first three rows are checked; more rows may follow.
        assertEquals(List.of("101", "102", "103"), listedIds().subList(0, 3));
        // Position 1 is event 102, so its details open with ID 102.
        Intent details = TestApp.started(() -> fragment.getListView().performItemClick(null, 1, 1));
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("102", details.getStringExtra("ID"));

        tap(fragment.getView().findViewById(R.id.nextMonth));
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(day(1, 0).getTime()), monthTitle());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.prevMonth).getVisibility());

        // January 2027's grid begins with 27-31 December 2026; a grey day moves the grid to its month.
        show("20270115");
        assertEquals("January 2027", monthTitle());
        // Tapping a grey cell from the previous month moves the grid back a month, as the title
        // shows.
        tap(cell("20261231"));
        assertEquals("December 2026", monthTitle());

        // Tomorrow has events and is marked in its month's grid.
        String tomorrow = tag(day(0, 1));
        // Tomorrow may fall in the next month, so the grid is moved to tomorrow's month before its
        // cell is looked up.
        show(tomorrow);
        assertSame(RuntimeEnvironment.getApplication().getDrawable(R.drawable.calendar_mark_n).getConstantState(),
                cell(tomorrow).getBackground().getConstantState());

        // Pull-to-refresh returns the grid to today's month, even after the steps above moved it
        // elsewhere.
        fragment.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.waitFor(() -> fragment.getView().findViewById(R.id.loadingOverlayLayout).getVisibility() == View.GONE);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(today.getTime()), monthTitle());
    }

    @Test
    public void aFailedLoadLiftsTheOverlay() {
        open("en");
        // Points the proxy at port 1, where nothing listens, so the next load fails.
        TestApp.backendDown();
        // A month far from today, so the load goes to the dead proxy; loaded() itself waits for
        // GONE, so an overlay left up fails here by timeout before the assertion.
        show("20300115");
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.loadingOverlayLayout).getVisibility());
    }

    @Test
    public void thaiMonthTitleHasTheBuddhistYear() {
        open("th");
        Calendar today = day(0, 0);

        // Thai titles use the Thai month name and the Buddhist Era year, the Gregorian year plus
        // 543; 2026 shows as 2569.
        assertEquals(new SimpleDateFormat("MMMM", new Locale("th")).format(today.getTime()) + " "
                + (today.get(Calendar.YEAR) + 543), monthTitle());
        // Weekday headers are localized too; the Sunday header carries the Thai label given here.
        assertEquals("อา.", ((TextView) fragment.getView().findViewById(R.id.sunText)).getText().toString());
    }

    @Test
    public void dayWithoutEventsListsOnlyBlankRows() {
        open("en");
        tap(fragment.getView().findViewById(R.id.nextMonth));
        tap(fragment.getView().findViewById(R.id.nextMonth));
        // Two months ahead, pinned to the 15th, so the day is inside that month's grid whatever
        // today's date is.
        Calendar day = day(2, 0);
        day.set(Calendar.DAY_OF_MONTH, 15);

        tap(cell(tag(day)));

        // A day with no events still fills the list, but only with blank rows whose id is null.
        List<String> ids = listedIds();
        assertTrue(!ids.isEmpty());
        for (String id : ids) {
            assertNull(id);
        }
    }

    @Test
    public void gridsOfAMonthStartingMidWeekALeapFebruaryAndTheTurnOfTheYear() {
        CalendarFragment calendar = new CalendarFragment();

        // Months are 1-based here: 7 gives July, whose grey days come from months 06 and 08; grey
        // items read dd-GREY-MM-yyyy.
        CalendarFragment.GridCellAdapter july = calendar.new GridCellAdapter(RuntimeEnvironment.getApplication(), 0, 7, 2026);
        // Weeks start on Sunday; July starts on a Wednesday, so three grey days fill Sunday to
        // Tuesday, days 1 to 31 are items 3 to 33, and one grey day pads to 35, five full weeks.
        assertEquals(35, july.getCount());
        assertEquals("28-GREY-06-2026", july.getItem(0));
        assertEquals("30-GREY-06-2026", july.getItem(2));
        assertTrue(july.getItem(3).startsWith("01-") && july.getItem(33).startsWith("31-"));
        assertEquals("01-GREY-08-2026", july.getItem(34));

        CalendarFragment.GridCellAdapter february = calendar.new GridCellAdapter(RuntimeEnvironment.getApplication(), 0, 2, 2028);
        // Leap February starts on a Tuesday, so two grey days lead, the 29th is item 30 (2 + 29 -
        // 1), and the first of March at item 31 begins the padding to 35.
        assertEquals(35, february.getCount());
        assertEquals("31-GREY-01-2028", february.getItem(1));
        assertTrue(february.getItem(30).startsWith("29-"));
        assertEquals("01-GREY-03-2028", february.getItem(31));

        CalendarFragment.GridCellAdapter december = calendar.new GridCellAdapter(RuntimeEnvironment.getApplication(), 0, 12, 2026);
        // December starts on a Tuesday, so two grey days lead and 2 + 31 = 33 items are padded to
        // 35 with the first two days of the next year.
        assertEquals("29-GREY-11-2026", december.getItem(0));
        assertEquals("02-GREY-01-2027", december.getItem(34));
        CalendarFragment.GridCellAdapter january = calendar.new GridCellAdapter(RuntimeEnvironment.getApplication(), 0, 1, 2027);
        // January starts on a Friday, so five grey days lead; 5 + 31 = 36 needs a sixth week,
        // giving 42 items with the 6th of February last.
        assertEquals("27-GREY-12-2026", january.getItem(0));
        assertEquals("06-GREY-02-2027", january.getItem(41));
    }
}
