/*
 * Checks DataController's parking and calendar queries against the local backend. DataController
 * is one instance shared by every test, so setUp calls TestApp.useBackend each time to clear its
 * caches and reset the language to English. Dates are built relative to today with day(offset) in
 * yyyyMMdd form, the same form as the calendar map's keys.
 */
package com.mobile.promkitti.impactapp.common;

import com.mobile.promkitti.impactapp.TestApp;
import com.mobile.promkitti.impactapp.valueobjects.CalendarEvent;
import com.mobile.promkitti.impactapp.valueobjects.ParkingDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {
    private final DataController dc = DataController.getInstance();

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
    }

    /**
     * Calendar rolls over months and years, so on a month's last day, day(1) is the first of the
     * next month.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    @Test
    public void parkingGivesTheAvailableParkingAndLots() throws Exception {
        ParkingDetail parking = dc.getParkingP3();

        assertEquals("120", parking.getAvailableParking());
        assertEquals("40", parking.getParkingLot().get("A"));
        assertEquals("80", parking.getParkingLot().get("B"));
    }

    @Test
    public void calendarMapsEachDayOfAnEventAndLeavesEndedEventsOut() throws Exception {
        // Asks for the first of the current month: today's yyyyMM followed by 01.
        Map<String, ArrayList<String>> calendar = dc.getCalendarEvents(day(0).substring(0, 6) + "01");

        for (int offset = -2; offset <= 3; offset++) {
            assertTrue(calendar.get(day(offset)).contains("EV-101"));
        }
        // The day after the event may have no key at all, so either an absent entry or one without
        // EV-101 passes.
        assertTrue(!calendar.containsKey(day(4)) || !calendar.get(day(4)).contains("EV-101"));
        assertNull(dc.getCalendarEventBrief("EV-099"));
        assertEquals("Book Fair", ((CalendarEvent) dc.getCalendarEventBrief("EV-103")).getTitle());
    }

    @Test
    public void calendarOfALaterMonthLoadsItsRange() throws Exception {
        // A load around today only, so EV-130, 29 days ahead, isn't known yet.
        dc.getEventList(day(0));
        assertNull(dc.getCalendarEventBrief("EV-130"));

        Map<String, ArrayList<String>> calendar = dc.getCalendarEvents(day(29).substring(0, 6) + "01");

        assertTrue(calendar.get(day(29)).contains("EV-130"));
        // Today's events are still mapped after the later month loads, whether or not day(29)
        // falls in today's month.
        assertTrue(calendar.get(day(0)).contains("EV-102"));
    }
}
