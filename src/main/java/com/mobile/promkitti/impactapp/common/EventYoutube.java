/*
 * The YouTube item of a media pager. Its CREATOR rebuilds it from a Parcel as an EventYoutube,
 * reading the fields in EventMedia's order.
 */
package com.mobile.promkitti.impactapp.common;

import android.os.Parcel;

public class EventYoutube extends EventMedia {

    public static final Creator<EventYoutube> CREATOR = new Creator<EventYoutube>() {
        @Override
        public EventYoutube createFromParcel(Parcel in) {
            return new EventYoutube(in);
        }

        @Override
        public EventYoutube[] newArray(int size) {
            return new EventYoutube[size];
        }
    };

    public EventYoutube() {
    }

    private EventYoutube(Parcel in) {
        super(in);
    }
}
