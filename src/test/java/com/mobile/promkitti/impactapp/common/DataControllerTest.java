package com.mobile.promkitti.impactapp.common;

import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.TestApp;
import com.mobile.promkitti.impactapp.valueobjects.CalendarEvent;
import com.mobile.promkitti.impactapp.valueobjects.EventListObject;
import com.mobile.promkitti.impactapp.valueobjects.ParkingDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {
    private final DataController dc = DataController.getInstance();

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    private static List<String> ids(EventListObject list) {
        List<String> ids = new ArrayList<>();
        for (CalendarEvent event : list.getEventList()) {
            ids.add(event.getId());
        }
        return ids;
    }

    @Test
    public void parkingGivesTheAvailableParkingAndLots() throws Exception {
        ParkingDetail parking = dc.getParkingP3();

        assertEquals("120", parking.getAvailableParking());
        assertEquals("40", parking.getParkingLot().get("A"));
        assertEquals("80", parking.getParkingLot().get("B"));
    }

    @Test
    public void unknownDetailIsAnError() {
        try {
            dc.getEventDetail("999");
            fail();
        } catch (ImpactException expected) {
            // the backend answers 404
        }
    }

    @Test
    public void eventListPagesFromTheLastEvent() throws Exception {
        EventListObject first = dc.getEventList(day(0));
        List<String> firstIds = ids(first);
        assertEquals(25, firstIds.size());
        assertEquals("101", firstIds.get(0));
        assertEquals(2, first.getAdList().size());
        assertTrue(!firstIds.contains("099"));

        CalendarEvent last = first.getEventList().get(24);
        EventListObject more = dc.getMoreEventList(last.getStartDate(), last.getInternalId());
        assertEquals(List.of("126", "127", "128", "129", "130"), ids(more));
    }

    @Test
    public void calendarMapsEachDayOfAnEventAndLeavesEndedEventsOut() throws Exception {
        Map<String, ArrayList<String>> calendar = dc.getCalendarEvents(day(0).substring(0, 6) + "01");

        for (int offset = -2; offset <= 3; offset++) {
            assertTrue(calendar.get(day(offset)).contains("EV-101"));
        }
        assertTrue(!calendar.containsKey(day(4)) || !calendar.get(day(4)).contains("EV-101"));
        assertNull(dc.getCalendarEventBrief("EV-099"));
        assertEquals("Book Fair", ((CalendarEvent) dc.getCalendarEventBrief("EV-103")).getTitle());
    }

    @Test
    public void calendarOfALaterMonthLoadsItsRange() throws Exception {
        dc.getEventList(day(0));
        assertNull(dc.getCalendarEventBrief("EV-130"));

        Map<String, ArrayList<String>> calendar = dc.getCalendarEvents(day(29).substring(0, 6) + "01");

        assertTrue(calendar.get(day(29)).contains("EV-130"));
        assertTrue(calendar.get(day(0)).contains("EV-102"));
    }
}
