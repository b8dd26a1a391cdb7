/*
 * The image item of a media pager. It adds only the CREATOR that Android uses to rebuild it from a
 * Parcel, and the fields are read in the order EventMedia writes them.
 */
package com.mobile.promkitti.impactapp.common;

import android.os.Parcel;

public class EventImage extends EventMedia {

    public static final Creator<EventImage> CREATOR = new Creator<EventImage>() {
        @Override
        public EventImage createFromParcel(Parcel in) {
            return new EventImage(in);
        }

        @Override
        public EventImage[] newArray(int size) {
            return new EventImage[size];
        }
    };

    public EventImage() {
    }

    private EventImage(Parcel in) {
        super(in);
    }
}
