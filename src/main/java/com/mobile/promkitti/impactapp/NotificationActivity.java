/*
 * Chooses a handler from the TYPE extra set by NotificationReceiver, passes it the item id and
 * lets process() show the dialog. No layout is set here; the handler owns everything shown on
 * screen.
 */
package com.mobile.promkitti.impactapp;

import android.os.Bundle;

import com.mobile.promkitti.impactapp.common.NotificationHandler;
import com.mobile.promkitti.impactapp.events.ad.AdNotificationHandler;
import com.mobile.promkitti.impactapp.events.detail.EventNotificationHandler;
import com.mobile.promkitti.impactapp.promotion.PromotionNotificationHandler;

/**
 * Transparent host of the dialog of a push received while the app runs. The handler's buttons
 * close it.
 */
public class NotificationActivity extends ImpactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra(NotificationReceiver.TYPE);
        String id = getIntent().getStringExtra(ActivityParameters.ID);
        NotificationHandler handler;
        if (NotificationReceiver.TYPE_EVENT.equals(type)) {
            handler = new EventNotificationHandler(this, id);
        } else if (NotificationReceiver.TYPE_PROMOTION.equals(type)) {
            handler = new PromotionNotificationHandler(this, id);
        } else {
            handler = new AdNotificationHandler(this, id);
        }
        handler.process();
    }
}
