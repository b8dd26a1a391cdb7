/*
 * Shows calendar events in a list view, one title row per event, and disables rows whose event is
 * null or has a blank id. The adapter keeps its own reference to the event list and overrides
 * count and lookup to read it. setCalendarEventList can therefore swap in a new list without going
 * through the ArrayAdapter's storage.
 */
package com.mobile.promkitti.impactapp.events.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.util.Utility;
import com.mobile.promkitti.impactapp.valueobjects.CalendarEvent;

import java.util.ArrayList;

/**
 * Rows show only the event title. The count, item lookup, getView and isEnabled all read items,
 * which setCalendarEventList replaces.
 */
public class CalendarListAdapter extends ArrayAdapter<CalendarEvent> {
    /**
     * At construction this is the same list given to the superclass. After setCalendarEventList,
     * it is the only list that the overridden methods read.
     */
    private ArrayList<CalendarEvent> items;

    public CalendarListAdapter(Context context, int textViewResourceId, ArrayList<CalendarEvent> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CalendarEvent getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused. calendar_list_row is inflated only when convertView is null.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.calendar_list_row, parent, false);
        }

        CalendarEvent event = items.get(position);

        // A null entry returns the row without setting any text.
        if (event != null) {
            TextView eventText = (TextView) v.findViewById(R.id.eventText);

            if (eventText != null) {
                eventText.setText(event.getTitle());
            }
        }

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        CalendarEvent event = items.get(position);

        if (event != null) {
            // A row can be clicked only when its event exists and Utility.isBlank reports its id
            // as not blank.
            return !Utility.isBlank(event.getId());
        }

        return false;
    }

    /**
     * Stores the caller's list reference as is and triggers a redraw.
     */
    public void setCalendarEventList(ArrayList<CalendarEvent> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
