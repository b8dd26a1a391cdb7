/*
 * Tests the push handlers the app gave OneSignal, read from OneSignal's static fields by
 * reflection and called with built notifications. A received push must start NotificationActivity,
 * whose dialog shows the message. In that dialog the positive button opens the item, and the
 * negative one keeps its id in NotificationUtil. A push opened from the tray must start the item's
 * detail screen directly, or StartActivity when it names no item. Kept ids must highlight rows in
 * the main list and be dropped once that item's detail screen opens.
 */
package com.mobile.promkitti.impactapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.common.AmazingListView;
import com.mobile.promkitti.impactapp.events.ad.AdDetailActivity;
import com.mobile.promkitti.impactapp.events.detail.EventDetailsActivity;
import com.mobile.promkitti.impactapp.promotion.PromotionDetailActivity;
import com.mobile.promkitti.impactapp.util.NotificationUtil;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Before
    public void setUp() throws Exception {
        TestApp.useBackend();
        Constants.setActive(true);
    }

    /** The handler that ImpactApp gave the push service. */
    private static Object handler(String name) throws Exception {
        // get(null) works only because the handler field is static. setAccessible lets the test
        // read it although it is not public.
        Field field = OneSignal.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static OSNotification push(String type, String id) throws Exception {
        OSNotification notification = new OSNotification();
        notification.payload.body = "Don't miss it";
        // A null type leaves additionalData null, the case of a push that names no item. Otherwise
        // the type and id go into the JSON the handlers read.
        notification.payload.additionalData = type == null ? null : new JSONObject().put("type", type).put("id", id);
        return notification;
    }

    /** A push received while the app runs: the host activity showing the handler's dialog. */
    private static Activity receive(String type, String id) throws Exception {
        // Checked exceptions from reflection are wrapped in AssertionError, so the lambda can
        // throw them and the test fails with the cause.
        Intent host = TestApp.started(() -> {
            try {
                ((OneSignal.NotificationReceivedHandler) handler("receivedHandler")).notificationReceived(push(type, id));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Robolectric only records started intents, so the recorded intent is used to build
        // NotificationActivity for real. The latest alert dialog is taken as the one that activity
        // shows.
        return new Activity(Robolectric.buildActivity(NotificationActivity.class, host).setup().get(),
                ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Intent open(String type, String id) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = push(type, id);
        return TestApp.started(() -> {
            try {
                ((OneSignal.NotificationOpenedHandler) handler("openedHandler")).notificationOpened(result);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static final class Activity {
        final NotificationActivity host;
        final AlertDialog dialog;

        Activity(NotificationActivity host, AlertDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        /**
         * Clicks a dialog button and idles the main looper so posted work runs. It returns the
         * intent started meanwhile, or null if none was. Every press must also finish the host
         * activity.
         */
        Intent press(int button) {
            Intent started = TestApp.started(() -> {
                dialog.getButton(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            });
            assertTrue(host.isFinishing());
            return started;
        }
    }

    @Test
    public void pushShowsItsMessageAndOpensTheItem() throws Exception {
        Activity received = receive("event", "101");
        assertEquals("Don't miss it", shadowOf(received.dialog).getMessage().toString());
        Intent details = received.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("ID"));

        Intent fromTray = open("promotion", "2");
        assertEquals(PromotionDetailActivity.class.getName(), fromTray.getComponent().getClassName());
        assertEquals("2", fromTray.getStringExtra("ID"));
        // A tray-opened push marks its intent DIRECT, and pressing back on that detail screen must
        // start MainActivity.
        assertTrue(fromTray.getBooleanExtra("DIRECT", false));
        PromotionDetailActivity promotion = Robolectric.buildActivity(PromotionDetailActivity.class, fromTray).setup().get();
        assertEquals(MainActivity.class.getName(), TestApp.startedClass(promotion::onBackPressed));

        // A push without data falls back to StartActivity, still marked DIRECT.
        Intent noItem = open(null, null);
        assertEquals(StartActivity.class.getName(), noItem.getComponent().getClassName());
        assertTrue(noItem.getBooleanExtra("DIRECT", false));
    }

    @Test
    public void itemsKeptForLaterAreHighlightedUntilOpened() throws Exception {
        // The negative button keeps event 102 and ad 1 for later before the main screen is opened.
        receive("event", "102").press(AlertDialog.BUTTON_NEGATIVE);
        receive("ad", "1").press(AlertDialog.BUTTON_NEGATIVE);
        ActivityController<MainActivity> main = TestApp.openMain("en");
        AmazingListView list = (AmazingListView) TestApp.currentTab(main.get()).getView().findViewById(R.id.lsComposer);

        View eventRow = list.getAdapter().getView(3, null, list);
        assertEquals("Rock Night Concert", ((TextView) eventRow.findViewById(R.id.titleText)).getText().toString());
        // A kept event's row must use the row_hilight colour as its background.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.row_hilight),
                ((ColorDrawable) eventRow.getBackground()).getColor());
        // Position 0 holds the ad row, whose badge must be visible and count the one kept ad.
        TextView badge = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adNotificationCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        main.pause().stop().destroy();
        // The NotificationUtil lists are static and live as long as the process. Removing the ids
        // keeps them from leaking into later tests in the same process.
        NotificationUtil.getEventNotificationList().removeNotification("102");
        NotificationUtil.getAdNotificationList().removeNotification("1");
    }

    @Test
    public void eachKindKeptForLaterIsDroppedWhenItsItemOpens() throws Exception {
        // One row per kind: push type, backend id, the NotificationUtil list the id should land
        // in, and the detail screen whose opening should drop it.
        Object[][] kinds = {
                {"event", "101", NotificationUtil.getEventNotificationList(), EventDetailsActivity.class},
                {"promotion", "1", NotificationUtil.getPromotionNotificationList(), PromotionDetailActivity.class},
                {"ad", "1", NotificationUtil.getAdNotificationList(), AdDetailActivity.class}};
        for (Object[] kind : kinds) {
            String id = (String) kind[1];
            NotificationUtil.NotificationList pending = (NotificationUtil.NotificationList) kind[2];
            // The negative button must start no activity; it only keeps the id.
            assertEquals(null, receive((String) kind[0], id).press(AlertDialog.BUTTON_NEGATIVE));
            assertTrue(pending.contains(id) && pending.hasNew());

            Intent details = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) kind[3]).putExtra("ID", id);
            // Building and setting up the detail screen with the ID extra must be enough to remove
            // the id from its list.
            Robolectric.buildActivity((Class<? extends android.app.Activity>) kind[3], details).setup();
            assertFalse(pending.contains(id));
        }
    }
}
