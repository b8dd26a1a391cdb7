/*
 * Builds a one-section list of today's advertisements, draws each row and opens a detail screen
 * when a row is tapped. The constructor calls refresh with today's date, which fetches ads from
 * the DataController singleton and stores them twice: as the single section in all, and flattened
 * in items. getCount and getItem walk the sections in all, while onItemClick indexes items
 * directly. The two stay aligned because items is filled from all in section order. Each row's
 * layout depends on whether the ad's id is in the ad notification list.
 */
package com.mobile.promkitti.impactapp.events.ad;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.AmazingAdapter;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.util.NotificationUtil;
import com.mobile.promkitti.impactapp.valueobjects.Advertisement;
import com.mobile.promkitti.impactapp.valueobjects.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdSectionListAdapter extends AmazingAdapter implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Produces an eight-digit day key (year, then month, then day) that is passed to getAdList.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private DataController dc = DataController.getInstance();

    /**
     * Each pair holds a section title and its rows. refresh adds exactly one pair, so getSections
     * returns one title. The capacity of 12 only sizes the backing array.
     */
    private List<Pair<String, List>> all = new ArrayList<Pair<String, List>>(12);
    /**
     * Holds every section's rows in section order, so index i here is the same row that getItem(i)
     * returns.
     */
    private ArrayList<Event> items = new ArrayList<Event>();


    private Context context;

    public AdSectionListAdapter(Context context) {
        this.context = context;

        // Data is loaded once, at construction. reset does not reload it.
        refresh(context, convertDateToString(getCurrentDate()));


    }

    private void refresh(Context context, String date) {

        try {
            // Both lists are cleared before the fetch, so a failed fetch leaves them empty.
            all.clear();
            items.clear();

            // If getAdList throws ImpactException, the user sees a toast. Any other exception is
            // only logged.
            ArrayList events = dc.getAdList(date);

            all.add(new Pair<String, List>(context.getString(R.string.promo_and_offers), events));


            // Flattens the sections into items, keeping their order.
            for (Pair p : all) {
                ArrayList list = (ArrayList) p.second;
                items.addAll(list);
            }

        } catch (ImpactException e) {
            Log.e("EventListFragment", e.getMessage());
            Toast.makeText(context, "Unable to load the data.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage() == null ? "" : e.getMessage());
        }
    }

    /**
     * Equals getCount, because items holds the rows of every section in all.
     */
    public int getEventListCount() {
        return items.size();
    }

    private Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }

    private String convertDateToString(Date date) {
        return dateFormat.format(date);
    }

    @Override
    public int getCount() {
        // Adds up the section sizes. With one section of 5 ads, this returns 5.
        int res = 0;
        for (int i = 0; i < all.size(); i++) {
            res += all.get(i).second.size();
        }
        return res;
    }

    @Override
    public Event getItem(int position) {
        // c is the first position of section i. Example: with sections of sizes 3 and 4, position
        // 5 fails the check for section 0 (positions 0 to 2), c becomes 3, and section 1
        // (positions 3 to 6) returns its element 5 − 3 = 2. Positions past the end return null.
        int c = 0;
        for (int i = 0; i < all.size(); i++) {
            if (position >= c && position < c + all.get(i).second.size()) {
                return (Event) all.get(i).second.get(position - c);
            }
            c += all.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows are added or removed.
        return position;
    }

    /**
     * Only tells observers to redraw. The ad list is not fetched again.
     */
    public void reset() {
        notifyDataSetChanged();
    }

    @Override
    protected void onNextPageRequested(int page) {
        Log.d(TAG, "Got onNextPageRequested page=" + page);

    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        // convertView is replaced below, so a fresh row is inflated on every call. The layout
        // chosen depends on each item's highlight state.
        View res = convertView;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // position must be below getCount. Otherwise getItem returns null and the next line
        // dereferences it.
        Event item = getItem(position);

        if (NotificationUtil.getAdNotificationList().contains(item.getId())) {
            res = vi.inflate(R.layout.item_event_advertisement_hilight, parent, false);
        } else {
            res = vi.inflate(R.layout.item_event_advertisement, parent, false);
        }

        // Only Advertisement items get their title, date/location and image filled in. Any other
        // Event type shows the inflated layout as it is.
        if (item instanceof Advertisement) {
            TextView title = (TextView) res.findViewById(R.id.titleText);
            TextView dateLocation = (TextView) res.findViewById(R.id.dateLocationText);

            // If any view is missing or of the wrong type, the error is logged and the partly
            // filled row is still returned.
            try {
                title.setText(item.getTitle());
                dateLocation.setText(item.getDateLocation());
                AdLoaderImageView imageView = (AdLoaderImageView) res.findViewById(R.id.loaderImageView);

                // This AdLoaderImageView method is given the item id, not a drawable.
                imageView.setImageDrawable(item.getId());
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }

        return res;
    }


    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {

    }

    @Override
    public String[] getSections() {
        // One title per section, in the order refresh added them.
        String[] res = new String[all.size()];

        for (int i = 0; i < all.size(); i++) {
            res[i] = all.get(i).first;
        }
        return res;
    }

    @Override
    public int getPositionForSection(int section) {
        // Every section maps to position 0. This matches the single section that refresh builds.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0, for the same single-section reason.
        return 0;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The notification is cleared first, so the row loses its highlight when the list next
        // redraws. NEW_TASK lets the start succeed even when context is not an Activity.
        NotificationUtil.getAdNotificationList().removeNotification(items.get(position).getId());
        // Rows are read from items, which matches getItem position for position.
        Intent intent = new Intent(context, AdDetailActivity.class);
        intent.putExtra("INT_ID", items.get(position).getInternalId());
        intent.putExtra("ID", items.get(position).getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
