package com.mobile.promkitti.impactapp.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a detail screen's media pager. The id is that of the event, ad or promotion the
 * item belongs to; the type is "i" for an image or "y" for a YouTube video, whose url is the
 * video id.
 */
public abstract class EventMedia implements Parcelable {
    private String id;
    private String type;
    private String url;

    protected EventMedia() {
    }

    protected EventMedia(Parcel in) {
        id = in.readString();
        type = in.readString();
        url = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(url);
    }
}
