/*
 * Covers the promotions tab, its pull-to-refresh and PromotionDetailActivity, with the TestApp
 * backend. openTab opens the main activity in English and switches to tab 2, where the promotion
 * list lives. The list highlights rows whose ids are in NotificationUtil's promotion notification
 * list. That list is reached statically, so tearDown removes id 2 before closing the activity. The
 * detail tests build PromotionDetailActivity with an ID extra and wait either for loading to end
 * or for an error dialog.
 */
package com.mobile.promkitti.impactapp.promotion;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.TestApp;
import com.mobile.promkitti.impactapp.util.NotificationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionListFragmentTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
    }

    @After
    public void tearDown() {
        NotificationUtil.getPromotionNotificationList().removeNotification("2");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void openTab() {
        controller = TestApp.openMain("en");
        TestApp.currentTab(controller.get());
        controller.get().showTab(2);
    }

    @Test
    public void promotionsAreListedAndOpenTheirDetails() {
        // Marking promotion 2 as notified is what highlights its row below.
        NotificationUtil.getPromotionNotificationList().addNotification("2");
        openTab();
        PromotionListFragment fragment = (PromotionListFragment) TestApp.currentTab(controller.get());
        ListView list = (ListView) fragment.getView().findViewById(R.id.lsComposer);
        ListAdapter adapter = list.getAdapter();

        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("Parking Free for 3 Hours", ((TextView) first.findViewById(R.id.titleText)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.dateLocationText)).getText().toString().endsWith("| All halls"));
        ImageView image = (ImageView) first.findViewById(R.id.promotionListImage);
        // The image loads asynchronously; an intrinsic width of 160 shows that the downloaded
        // picture is in place.
        TestApp.waitFor(() -> image.getDrawable().getIntrinsicWidth() == 160);
        assertFalse(first.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) first.getBackground()).getColor() == RuntimeEnvironment.getApplication().getColor(R.color.row_hilight));
        // The second row, promotion 2, uses the row_hilight color.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.row_hilight),
                ((ColorDrawable) adapter.getView(1, null, list).getBackground()).getColor());

        // The click needs no view; row 1 opens promotion 2 and removes it from the notification
        // list.
        Intent details = TestApp.started(() -> list.performItemClick(null, 1, 1));
        assertEquals(PromotionDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("ID"));
        assertFalse(NotificationUtil.getPromotionNotificationList().contains("2"));

        fragment.onRefresh();
        // Advances the clock two seconds so that delayed work from the refresh runs, then waits
        // for a new adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.waitFor(() -> list.getAdapter() != adapter);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void backendDownShowsTheError() {
        // With the backend down, the tab shows an error dialog instead of rows.
        TestApp.backendDown();
        ShadowAlertDialog.reset();
        openTab();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to load the data.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.currentTab(controller.get());
    }

    @Test
    public void promotionDetailShowsItsMediaAndShares() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionDetailActivity.class).putExtra("ID", "1");
        PromotionDetailActivity activity = Robolectric.buildActivity(PromotionDetailActivity.class, intent).setup().get();
        // The overlay hides once loading ends.
        TestApp.waitFor(() -> activity.findViewById(R.id.loadingOverlayLayout).getVisibility() == View.GONE);

        // Two media pages, centered, with the page indicator shown.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) activity.findViewById(R.id.pager).getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        assertEquals("Show your event ticket at the exit.",
                ((TextView) activity.findViewById(R.id.promotionDetailDescriptionText)).getText().toString());

        // The share action starts a wrapper intent whose EXTRA_INTENT is the send intent.
        Intent send = TestApp.started(() -> activity.sharePromotionButtonListener(null)).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the description followed by two CRLF pairs.
        assertEquals("Show your event ticket at the exit.\r\n\r\n", send.getStringExtra(Intent.EXTRA_TEXT));
        // The FB_BUNDLE extra carries the promotion image URL.
        assertTrue(send.getBundleExtra("FB_BUNDLE").getString("IMAGE_URL").endsWith("/i/media/purple.png"));
    }

    @Test
    public void promotionDetailThatFailsToLoadClosesOnlyAfterItsError() {
        ShadowAlertDialog.reset();
        // Id 999 makes the load fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionDetailActivity.class).putExtra("ID", "999");
        PromotionDetailActivity activity = Robolectric.buildActivity(PromotionDetailActivity.class, intent).setup().get();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The activity stays open while its error dialog is up.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
