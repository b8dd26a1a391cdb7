/*
 * Common state of every backend item. The kind prefix is fixed at construction and joined to the
 * backend id for the internal id. There are list fields such as title and yyyyMMdd dates, and a
 * flag telling whether details have been loaded. There is one list drawable plus detail drawables
 * keyed by their URL. The subclasses here only pass their prefix up and add their own fields.
 */
package com.mobile.promkitti.impactapp.valueobjects;

import android.graphics.drawable.Drawable;

import com.mobile.promkitti.impactapp.common.EventMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every item read from the backend. The internal id is the kind's prefix
 * (Constants.PREFIX_*) followed by the backend id; DataController caches items under it.
 * Dates are yyyyMMdd strings.
 */
public abstract class Event {
    private final String prefix;
    private String id;
    private String title;
    private String dateLocation;
    private String description;
    private String startDate;
    private String endDate;
    /**
     * Starts true, so hasImage() answers true until setHasImage(false) is called.
     */
    private boolean hasImage = true;
    /**
     * Starts as an empty list, so getMediaList gives null only after setMediaList(null). The list
     * itself is handed out, so a caller that adds to it changes this item.
     */
    private ArrayList<EventMedia> mediaList = new ArrayList<EventMedia>();
    private boolean detailsLoaded;
    private Drawable listImage;
    /**
     * Keyed by image URL. A second setDetailImage for the same URL replaces the first, and a URL
     * never set gives null.
     */
    private final Map<String, Drawable> detailImages = new HashMap<String, Drawable>();

    protected Event(String prefix) {
        this.prefix = prefix;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * String concatenation turns a null id into the text "null", so the result is the prefix
     * followed by "null".
     */
    public String getInternalId() {
        return prefix + id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateLocation() {
        return dateLocation;
    }

    public void setDateLocation(String dateLocation) {
        this.dateLocation = dateLocation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public ArrayList<EventMedia> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<EventMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public boolean isDetailsLoaded() {
        return detailsLoaded;
    }

    public void setDetailsLoaded(boolean detailsLoaded) {
        this.detailsLoaded = detailsLoaded;
    }

    public Drawable getListImage() {
        return listImage;
    }

    public void setListImage(Drawable listImage) {
        this.listImage = listImage;
    }

    public Drawable getDetailImage(String url) {
        return detailImages.get(url);
    }

    public void setDetailImage(String url, Drawable image) {
        detailImages.put(url, image);
    }
}
