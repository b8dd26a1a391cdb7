package com.mobile.promkitti.impactapp.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of pushed events, promotions and ads kept with "View Later", for the whole process.
 * Their rows are highlighted until the item is opened.
 */
public class NotificationUtil {
    private static final NotificationList eventNotificationList = new NotificationList();
    private static final NotificationList promotionNotificationList = new NotificationList();
    private static final NotificationList adNotificationList = new NotificationList();

    private NotificationUtil() {
    }

    public static NotificationList getEventNotificationList() {
        return eventNotificationList;
    }

    public static NotificationList getPromotionNotificationList() {
        return promotionNotificationList;
    }

    public static NotificationList getAdNotificationList() {
        return adNotificationList;
    }

    public static class NotificationList {
        private final List<String> ids = new ArrayList<String>();

        public synchronized void addNotification(String id) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }

        public synchronized void removeNotification(String id) {
            ids.remove(id);
        }

        public synchronized boolean contains(String id) {
            return ids.contains(id);
        }

        public synchronized int size() {
            return ids.size();
        }

        /**
         * An id kept here has not been opened yet.
         */
        public synchronized boolean hasNew() {
            return !ids.isEmpty();
        }
    }
}
