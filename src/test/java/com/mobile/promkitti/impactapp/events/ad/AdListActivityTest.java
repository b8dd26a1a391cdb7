/*
 * Covers the ad list and ad detail screens against the local backend, whose three ads have ids 1
 * to 3. detail() builds AdDetailActivity for an id and waits for its loading overlay to go GONE.
 * shared() presses the share button and reads the text out of the chooser's wrapped send intent.
 * Buttons are pressed through TestApp.started, which clears recorded starts, runs the action,
 * idles the main looper and returns the next intent started.
 */
package com.mobile.promkitti.impactapp.events.ad;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.TestApp;
import com.mobile.promkitti.impactapp.common.BrowserActivity;
import com.mobile.promkitti.impactapp.util.NotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
    }

    private static AdDetailActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class).putExtra("ID", id);
        AdDetailActivity activity = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
        TestApp.waitFor(() -> activity.findViewById(R.id.loadingOverlayLayout).getVisibility() == View.GONE);
        return activity;
    }

    private static String shared(AdDetailActivity activity) {
        Intent chooser = TestApp.started(() -> activity.shareAdButtonListener(null));
        // The chooser carries the real send intent in EXTRA_INTENT; its EXTRA_TEXT is the text
        // being shared.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void adsAreListedAndOpenTheirDetails() {
        // Registering ad 1 as a notification before the list loads makes its row, at position 1,
        // use the row_hilight colour checked below.
        NotificationUtil.getAdNotificationList().addNotification("1");
        AdListActivity activity = Robolectric.buildActivity(AdListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lsComposer);
        // The adapter is only set once the ads have loaded, so it stays null until then.
        TestApp.waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();

        assertEquals(3, adapter.getCount());
        assertEquals("Food Court", ((TextView) adapter.getView(0, null, list).findViewById(R.id.titleText)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.row_hilight),
                ((ColorDrawable) adapter.getView(1, null, list).getBackground()).getColor());

        // Clicking position 1 opens ad 1's details and also removes ad 1 from the notification
        // list.
        Intent details = TestApp.started(() -> list.performItemClick(null, 1, 1));
        assertEquals(AdDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("ID"));
        assertFalse(NotificationUtil.getAdNotificationList().contains("1"));

        // A pull-to-refresh reload. After two simulated seconds the test waits for a different
        // adapter object, so the reload must replace the adapter, not change the old one, or the
        // wait times out.
        activity.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.waitFor(() -> list.getAdapter() != adapter);
        assertEquals(3, list.getAdapter().getCount());

        // The refresh button restarts the screen: it starts a new AdListActivity and finishes this
        // one.
        Intent again = TestApp.started(() -> activity.buttonListener(activity.findViewById(R.id.listRefreshButton)));
        assertEquals(AdListActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adDetailLinksCallsAndShares() {
        AdDetailActivity activity = detail("1");

        assertEquals("Grand Hotel Weekend Deal", ((TextView) activity.findViewById(R.id.adDetailTitleText)).getText().toString());
        // The web button opens the in-app BrowserActivity with the ad's address in the URL extra.
        Intent web = TestApp.started(() -> activity.urlAdButtonListener(null));
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.grandhotel.example", web.getStringExtra("URL"));

        // The dial screen opens without the CALL_PHONE permission.
        assertEquals(Uri.parse("tel:025550000"), TestApp.started(() -> activity.telAdButtonListener(null)).getData());
    }

    @Test
    public void adDetailRowsAndShareFollowUrlAndPhone() {
        AdDetailActivity both = detail("1");
        assertEquals(View.VISIBLE, both.findViewById(R.id.urlAdLayout).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.telAdLayout).getVisibility());
        // The shared text is the description, then a URL block and a Tel block, each set off by
        // CRLF blank lines, then the signature; ad 1 fills both, so both rows show.
        assertEquals("Two nights with breakfast at 30% off.\r\n\r\nURL:\r\nhttp://www.grandhotel.example\r\n\r\n"
                + "Tel:\r\n025550000\r\n\r\nSent from my Android", shared(both));

        AdDetailActivity urlOnly = detail("2");
        assertEquals(View.VISIBLE, urlOnly.findViewById(R.id.urlAdLayout).getVisibility());
        assertEquals(View.GONE, urlOnly.findViewById(R.id.telAdLayout).getVisibility());
        // Ad 2 has no phone, so its Tel row is GONE and the Tel block is left out of the text.
        assertEquals("Every 30 minutes from Gate 2.\r\n\r\nURL:\r\nhttp://www.shuttle.example\r\n\r\nSent from my Android",
                shared(urlOnly));

        AdDetailActivity neither = detail("3");
        assertEquals(View.GONE, neither.findViewById(R.id.urlAdLayout).getVisibility());
        assertEquals(View.GONE, neither.findViewById(R.id.telAdLayout).getVisibility());
        // With neither, only the description and the signature remain.
        assertEquals("Open daily 10:00-22:00.\r\n\r\nSent from my Android", shared(neither));
    }
}
