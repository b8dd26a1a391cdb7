package com.mobile.promkitti.impactapp.valueobjects;

import java.util.Date;

/**
 * The popup image shown over the event list during its period, again after its repeat hours.
 */
public class EventPopup {
    private String id;
    private Date startDate;
    private Date endDate;
    private Date lastUpdateDate;
    private String imageType;
    private long repeatHours;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    /**
     * A long, so that the hours turned into milliseconds do not overflow.
     */
    public long getRepeatHours() {
        return repeatHours;
    }

    public void setRepeatHours(long repeatHours) {
        this.repeatHours = repeatHours;
    }
}
