/*
 * Exercises EventDetailsActivity against the local backend, whose events 101 to 104 fill different
 * sets of fields and where id 999 is unknown. Before each test, setUp resets the backend and
 * caches, then loads today's event list. Each test opens details with open(), which sets the ID
 * and DIRECT extras and waits for the loading overlay to go GONE. Buttons are pressed through
 * TestApp.started and judged by the intent they start: a view of a URI, a dial, a calendar insert,
 * a share chooser or another screen of the app.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.TestApp;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.common.FacebookBrowserActivity;
import com.mobile.promkitti.impactapp.fb.FacebookSharingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {
    /**
     * The action of the intent Robolectric records when an activity asks for runtime permissions;
     * seeing it means a permission request was started instead of the button's target.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
        // Details are opened from a row of the loaded event list.
        DataController.getInstance().getEventList(day(0));
    }

    /**
     * Reassigned by every open(), so it refers to the most recently opened activity, which the
     * YouTube test pauses.
     */
    private static ActivityController<EventDetailsActivity> controller;

    private static EventDetailsActivity open(String id, boolean direct) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class)
                .putExtra("ID", id).putExtra("DIRECT", direct);
        controller = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup();
        EventDetailsActivity activity = controller.get();
        // Error paths must also hide the overlay or this wait times out after 20 seconds; the
        // unknown-event test depends on that.
        TestApp.waitFor(() -> activity.findViewById(R.id.loadingOverlayLayout).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(EventDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(EventDetailsActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Event 101 runs from day(-2) to day(3), as the calendar assertions below show.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    @Test
    public void detailsShowTheEventAndItsButtonsAct() throws Exception {
        EventDetailsActivity activity = open("101", false);

        assertEquals("Bangkok International Motor Show", text(activity, R.id.eventDetailTitleText));
        assertEquals("The newest cars & motorcycles of the year, with test drives every day.",
                text(activity, R.id.eventDetailDescriptionText));
        assertEquals("Adults 100, children 50", text(activity, R.id.TicketPriceText));
        // Event 101 has three pager pages, so the page indicator shows; the third page holds the
        // video.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, visibility(activity, R.id.indicator));
        // The image view may be missing or empty until its download finishes, so both are checked
        // inside the wait.
        TestApp.waitFor(() -> activity.findViewById(R.id.eventDetailImage) != null
                && ((ImageView) activity.findViewById(R.id.eventDetailImage)).getDrawable() != null);

        // The web and ticket buttons start intents that view the URI directly, read here through
        // getData.
        assertEquals(Uri.parse("http://www.motorshow.example"),
                TestApp.started(() -> activity.urlButtonListener(null)).getData());
        assertEquals(Uri.parse("http://tickets.example/motorshow"),
                TestApp.started(() -> activity.ticketUrlButtonListener(null)).getData());

        // The dial screen opens without the CALL_PHONE permission.
        Intent dial = TestApp.started(() -> activity.ticketCallButtonListener(null));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:021234567"), dial.getData());

        // Adding to the calendar stores a preference keyed EV-101 whose value is the event's last
        // day, a colon and a number, and also starts a calendar insert intent.
        Intent calendar = TestApp.started(() -> activity.addToCalendarButtonListener(null));
        assertEquals(day(3) + ":1765400000", activity.getSharedPreferences("ImpactApp", Context.MODE_PRIVATE).getString("EV-101", null));
        // Times are parsed from yyyyMMdd plus HH:mm in the default time zone, so the event opens
        // at 10:00 two days ago and closes at 21:00 three days ahead.
        assertEquals(new SimpleDateFormat("yyyyMMddHH:mm").parse(day(-2) + "10:00").getTime(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(new SimpleDateFormat("yyyyMMddHH:mm").parse(day(3) + "21:00").getTime(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Bangkok International Motor Show", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The calendar description joins the label and the phone number with a bare newline, while
        // the shared text uses CRLF.
        assertTrue(calendar.getStringExtra(CalendarContract.Events.DESCRIPTION).contains("Ticket Reservation Tel:\n021234567"));

        Intent chooser = TestApp.started(() -> activity.shareEventButtonListener(null));
        // The chooser wraps the real plain-text send intent, which also carries FB_BUNDLE for the
        // Facebook share path tested below.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Bangkok International Motor Show", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("URL:\r\nhttp://www.motorshow.example\r\n"));
        Bundle fb = send.getBundleExtra("FB_BUNDLE");
        assertEquals("http://www.motorshow.example", fb.getString("CONTENT_URL"));
        assertTrue(fb.getString("IMAGE_URL").endsWith("/i/media/red.png"));

        // The Facebook page opens inside the app, in FacebookBrowserActivity.
        Intent facebook = TestApp.started(() -> activity.viewFacebookButtonListener(null));
        assertEquals(FacebookBrowserActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals("https://www.facebook.com/motorshow.example", facebook.getStringExtra("URL"));
        Intent map = TestApp.started(() -> activity.buildingMapButtonListener(null));
        // The map gets the event's location codes as one comma-separated string, the same form
        // BuildingMapBuilder is given in BuildingMapActivityTest.
        assertEquals("C1,C2,C3", map.getStringExtra("LOCATIONS"));
        Intent organizer = TestApp.started(() -> activity.organizerButtonListener(null));
        assertTrue(organizer.getStringExtra("ORG_INFO").startsWith("Motor Show Organizers"));
    }

    @Test
    public void sharingToFacebookHandsTheLinkToTheShareDialog() {
        EventDetailsActivity details = open("101", false);
        Intent send = TestApp.started(() -> details.shareEventButtonListener(null)).getParcelableExtra(Intent.EXTRA_INTENT);
        // Aiming the send intent at FacebookSharingActivity does what choosing that app in the
        // chooser would.
        send.setClass(RuntimeEnvironment.getApplication(), FacebookSharingActivity.class);

        // One-element arrays let the lambda store results, since a lambda can only capture
        // effectively final locals.
        Intent[] share = new Intent[1];
        FacebookSharingActivity[] activity = new FacebookSharingActivity[1];
        // The sharing activity starts its VIEW intent during setup, so started() returns it; its u
        // parameter is the link from FB_BUNDLE's CONTENT_URL.
        share[0] = TestApp.started(() -> activity[0] = Robolectric.buildActivity(FacebookSharingActivity.class, send).setup().get());

        assertEquals(Intent.ACTION_VIEW, share[0].getAction());
        assertEquals("http://www.motorshow.example", share[0].getData().getQueryParameter("u"));
        assertTrue(activity[0].isFinishing());

        // A plain text shared from another app carries no FB_BUNDLE.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "From another app");
        text.setClass(RuntimeEnvironment.getApplication(), FacebookSharingActivity.class);
        share[0] = TestApp.started(() -> Robolectric.buildActivity(FacebookSharingActivity.class, text).setup());
        // Without FB_BUNDLE the view intent has no u parameter at all.
        assertNull(share[0].getData().getQueryParameter("u"));
    }

    @Test
    public void youtubePageShowsTheVideoAndItsFullscreenOpensTheLink() {
        EventDetailsActivity activity = open("101", false);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // The video's label exists only once the pager has built the third page, so the test waits
        // for it.
        TestApp.waitFor(() -> findText(activity.findViewById(R.id.pager), "YouTube video M7lc1UVf-VE") != null);

        // Clicking the label starts a view of the video's YouTube link.
        Intent video = TestApp.started(() -> findText(activity.findViewById(R.id.pager), "YouTube video M7lc1UVf-VE").performClick());

        assertEquals(Uri.parse("http://www.youtube.com/v/M7lc1UVf-VE"), video.getData());

        // The hidden page released its player; pausing the screen doesn't release it again.
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // No assertion follows: the test passes as long as pausing, after the hidden page released
        // its player, throws nothing.
        controller.pause();
    }

    /**
     * Depth-first search returning the first view, in child order, whose text equals the given
     * one; visibility isn't checked, so hidden views match too.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reservationRowsFollowTheFilledChannels() {
        // Event 104 fills no booking channel, website or Facebook page, so those rows are GONE,
        // while its organizer row shows.
        EventDetailsActivity none = open("104", false);
        assertEquals(View.GONE, visibility(none, R.id.ticketReservationText));
        assertEquals(View.GONE, visibility(none, R.id.ticketUrlLayout));
        assertEquals(View.GONE, visibility(none, R.id.ticketCallLayout));
        assertEquals(View.GONE, visibility(none, R.id.urlButtonLayout));
        assertEquals(View.GONE, visibility(none, R.id.viewFacebookLayout));
        assertEquals(View.VISIBLE, visibility(none, R.id.organizerLayout));

        // Event 102 has only a ticket URL: the reservation heading and URL row show, the call row
        // doesn't, and its organizer row is GONE.
        EventDetailsActivity url = open("102", false);
        assertEquals(View.VISIBLE, visibility(url, R.id.ticketReservationText));
        assertEquals(View.VISIBLE, visibility(url, R.id.ticketUrlLayout));
        assertEquals(View.GONE, visibility(url, R.id.ticketCallLayout));
        assertEquals(View.GONE, visibility(url, R.id.organizerLayout));

        // Event 103 has only a ticket phone, which becomes the call button's text.
        EventDetailsActivity tel = open("103", false);
        assertEquals(View.GONE, visibility(tel, R.id.ticketUrlLayout));
        assertEquals(View.VISIBLE, visibility(tel, R.id.ticketCallLayout));
        assertEquals("029998888", text(tel, R.id.ticketCallButton));

        // Event 101 fills both channels and a Facebook page.
        EventDetailsActivity both = open("101", false);
        assertEquals(View.VISIBLE, visibility(both, R.id.ticketUrlLayout));
        assertEquals(View.VISIBLE, visibility(both, R.id.ticketCallLayout));
        assertEquals(View.VISIBLE, visibility(both, R.id.viewFacebookLayout));
    }

    @Test
    public void directionsGoToTheEventOrElseToTheVenue() {
        // Location permission and a simulated GPS fix at 13.7, 100.5 are both in place before any
        // activity opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7);
        here.setLongitude(100.5);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(here);

        EventDetailsActivity withPosition = open("101", false);
        // Event 101 has its own coordinates, so the link goes from the device's fix (saddr) to the
        // event (daddr).
        Uri toEvent = TestApp.started(() -> withPosition.directionButtonListener(null)).getData();
        assertEquals("13.7,100.5", toEvent.getQueryParameter("saddr"));
        assertEquals("13.9130,100.5480", toEvent.getQueryParameter("daddr"));

        EventDetailsActivity withoutPosition = open("102", false);
        Uri toVenue = TestApp.started(() -> withoutPosition.directionButtonListener(null)).getData();
        // Event 102 has no coordinates of its own, so daddr falls back to the venue's name with
        // its position after the @.
        assertEquals("IMPACT Muang Thong Thani @13.91249,100.547905", toVenue.getQueryParameter("daddr"));
    }

    @Test
    public void directionsFirstAskForLocation() {
        EventDetailsActivity activity = open("101", false);

        // Without the location permission, the button starts the permission request instead of the
        // map link.
        assertEquals(REQUEST_PERMISSIONS, TestApp.started(() -> activity.directionButtonListener(null)).getAction());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void unknownEventShowsTheErrorWhoseOkCloses() {
        EventDetailsActivity activity = open("999", false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The unknown id shows an error dialog; pressing OK and idling the looper finishes the
        // activity.
        assertEquals("Unable to load the data.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromADirectOpenGoesToMain() {
        EventDetailsActivity activity = open("101", true);

        // Opened with DIRECT true, back starts MainActivity, whose intent carries an action, and
        // finishes this activity.
        Intent main = TestApp.started(activity::onBackPressed);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNotNull(main.getAction());
    }
}
