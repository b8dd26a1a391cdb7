/*
 * An Event of the ad-banner kind whose internal id starts with Constants.PREFIX_AD_BANNER. It adds
 * the banner's file type, its display time kept as text, and the drawable set on it for display.
 */
package com.mobile.promkitti.impactapp.valueobjects;

import android.graphics.drawable.Drawable;

import com.mobile.promkitti.impactapp.Constants;

/**
 * A banner of the Events tab's ad row, shown for its display time (seconds, as text).
 */
public class AdBanner extends Event {
    private String fileType;
    private String displayTime;
    private Drawable bannerImage;

    public AdBanner() {
        super(Constants.PREFIX_AD_BANNER);
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public Drawable getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(Drawable bannerImage) {
        this.bannerImage = bannerImage;
    }
}
