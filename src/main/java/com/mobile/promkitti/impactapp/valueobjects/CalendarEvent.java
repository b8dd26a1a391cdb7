/*
 * Holds one venue event on top of the Event base. The list fields are the numeric timestamp and
 * start and end as Dates. The detail fields are links, ticket price and contacts, Facebook pages,
 * organizer text, location codes and coordinates. Only setTimestamp converts its input; every
 * other setter stores its value as given.
 */
package com.mobile.promkitti.impactapp.valueobjects;

import com.mobile.promkitti.impactapp.Constants;

import java.util.Date;

/**
 * An event of the venue. The list gives its title, dates and timestamp; the details give the rest.
 */
public class CalendarEvent extends Event {
    private long timestamp;
    private Date startDateTime;
    private Date endDateTime;
    private String url;
    private String locations;
    private String ticketPrice;
    private String ticketUrl;
    private String ticketTel;
    private String fbUrl;
    private String fbShareUrl;
    private String organizerInfo;
    /**
     * Latitude and longitude stay as text; any parsing is left to whoever reads them.
     */
    private String lat;
    private String lon;

    public CalendarEvent() {
        // The internal id becomes Constants.PREFIX_CALENDAR_EVENT followed by the backend id.
        super(Constants.PREFIX_CALENDAR_EVENT);
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The backend sends the timestamp as text; it is kept as the number it stands for.
     */
    public void setTimestamp(String timestamp) {
        // trim removes surrounding whitespace, so " 42\n" is stored as 42. Null text throws
        // NullPointerException and non-numeric text throws NumberFormatException, and in both
        // cases the old value stays.
        this.timestamp = Long.parseLong(timestamp.trim());
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    /**
     * The Date object is stored by reference, so changes made to it afterwards show up here.
     */
    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Comma-separated building codes, as BuildingMapBuilder reads them.
     */
    public String getLocations() {
        return locations;
    }

    public void setLocations(String locations) {
        this.locations = locations;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = ticketUrl;
    }

    public String getTicketTel() {
        return ticketTel;
    }

    public void setTicketTel(String ticketTel) {
        this.ticketTel = ticketTel;
    }

    public String getFbUrl() {
        return fbUrl;
    }

    public void setFbUrl(String fbUrl) {
        this.fbUrl = fbUrl;
    }

    public void setFbShareUrl(String fbShareUrl) {
        this.fbShareUrl = fbShareUrl;
    }

    public String getOrganizerInfo() {
        return organizerInfo;
    }

    public void setOrganizerInfo(String organizerInfo) {
        this.organizerInfo = organizerInfo;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
