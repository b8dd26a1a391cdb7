/*
 * Holds one parsed event-list answer: the calendar events and ad banners it contained, and the
 * first and last dates of its range. Both lists start empty rather than null.
 */
package com.mobile.promkitti.impactapp.valueobjects;

import java.util.ArrayList;

/**
 * One answer of the event list: its events and ad banners, and the dates it covers.
 */
public class EventListObject {
    private ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
    private ArrayList<AdBanner> adList = new ArrayList<AdBanner>();
    private String firstDate;
    private String lastDate;

    public ArrayList<CalendarEvent> getEventList() {
        return eventList;
    }

    /**
     * The list is stored as given, so later changes to it show up here too.
     */
    public void setEventList(ArrayList<CalendarEvent> eventList) {
        this.eventList = eventList;
    }

    public ArrayList<AdBanner> getAdList() {
        return adList;
    }

    public void setAdList(ArrayList<AdBanner> adList) {
        this.adList = adList;
    }

    public void setFirstDate(String firstDate) {
        this.firstDate = firstDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }
}
