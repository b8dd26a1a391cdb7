/*
 * Backs the event list screen with four sections built once in the constructor: one ad slot, one
 * traffic row, today's events and upcoming events. The items are kept both as titled section lists
 * and as one flattened list whose positions match the adapter's rows. Row views, section headers
 * and clicks all map a list position onto those sections by walking the section sizes in order. A
 * background thread times each ad and posts to a main-thread handler, which advances a shared
 * static index and swaps the ad image; scrolling the ad row away pauses it and remembers the time
 * already shown. Clicking the row after the last item loads more events in an AsyncTask and
 * appends them to the upcoming section.
 */
package com.mobile.promkitti.impactapp.events.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.AmazingAdapter;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.events.ad.AdListActivity;
import com.mobile.promkitti.impactapp.events.detail.EventDetailsActivity;
import com.mobile.promkitti.impactapp.react.ReactTrafficActivity;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.NotificationUtil;
import com.mobile.promkitti.impactapp.valueobjects.AdBanner;
import com.mobile.promkitti.impactapp.valueobjects.CalendarEvent;
import com.mobile.promkitti.impactapp.valueobjects.Event;
import com.mobile.promkitti.impactapp.valueobjects.EventListObject;
import com.mobile.promkitti.impactapp.valueobjects.Traffic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SectionListAdapter extends AmazingAdapter implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
    /**
     * Ordered pairs of section title and items. Indices 2 (today) and 3 (upcoming) are relied on
     * by getTodayListSize, getAmazingView and LoadMoreTask, so the order added in refresh must be
     * kept.
     */
    private List<Pair<String, List>> allSectionPairList = new ArrayList<Pair<String, List>>();
    /**
     * Flattened copy of every section's items in section order, indexed by onItemClick;
     * LoadMoreTask appends to it and to the upcoming section together so the two stay aligned.
     */
    private ArrayList<Event> allItemList = new ArrayList<Event>();
    private AsyncTask<Integer, Void, Pair<String, List>> backgroundTask;
    /**
     * Static, so the activity passed to the most recent constructor is the one every instance,
     * dialog and LoadMoreTask uses to start activities and read resources.
     */
    private static Activity context;
    private DataController dc = DataController.getInstance();
    private ArrayList<CalendarEvent> todayList;
    private ArrayList<CalendarEvent> upcomingList;

    private CalendarEvent event;
    private CalendarEvent updateEvent;
    private SharedPreferences mPrefs;

    /**
     * Ad rotation state is static and shared by the rotation thread, the handler and all adapter
     * instances.
     */
    private static AdBanner ad;
    private static AdBanner currentAd = new AdBanner();
    private static ArrayList<AdBanner> adList = new ArrayList<AdBanner>();
    private static int currentAdIndex = 0;
    private static Thread adTask;
    /**
     * Volatile so a stop written from the UI thread is seen by the rotation loop.
     */
    private static volatile boolean isRunning = false;

    /**
     * When the current ad started showing; onScroll subtracts it from the clock to find how much
     * display time was used before a pause.
     */
    private long startTimestamp;
    /**
     * Time already spent on the current ad before a pause, subtracted once from the next wait and
     * then reset to 0.
     */
    private long adjustTime = 0;
    private long waitTime;
    /**
     * Makes the pause in onScroll happen once per scroll away from the ad row rather than on every
     * scroll callback.
     */
    private boolean isFirstOut = true;

    private volatile Integer lock = 0;
    private static LoaderAdView adView;

    /**
     * A message with what 0 redisplays the ad at the current index; a positive what first advances
     * it, wrapping, so with three ads index 2 goes back to 0.
     */
    private static Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what > 0)
            {
                if(currentAdIndex == adList.size() -1)
                {
                    currentAdIndex = 0;
                }
                else
                {
                    currentAdIndex++;
                }
            }
            ad = adList.get(currentAdIndex);

            if(adView != null) {
                adView.setImageDrawable(ad.getInternalId());
            }
        }
    };

    /**
     * Loads the list synchronously through refresh for today's yyyyMMdd date; the ad thread is
     * started later, from onScroll once the top row is visible.
     */
    public SectionListAdapter(Activity context) {
        this.context = context;
        mPrefs = this.context.getSharedPreferences("ImpactApp", Context.MODE_PRIVATE);
        isRunning = true;
        refresh(context, convertDateToString(getCurrentDate()));
    }

    private void refresh(final Activity activity, String date) {

        try {
            // Fetched on the calling thread, and the same result also supplies the ad list used by
            // the rotation thread.
            EventListObject eventListObject = dc.getEventList(date);

            adList = eventListObject.getAdList();

            // The ad section holds a new AdBanner as a one-row placeholder; getAmazingView takes
            // the image from currentAd instead of from this item.
            ArrayList<Event> adEventList = new ArrayList<Event>();
            adEventList.add(new AdBanner());
            ArrayList<Event> trafficEventList = new ArrayList<Event>();
            trafficEventList.add(dc.getTraffic());
            todayList = new ArrayList<CalendarEvent>();
            upcomingList = new ArrayList<CalendarEvent>();

            for(Iterator<CalendarEvent> iterator = eventListObject.getEventList().iterator(); iterator.hasNext();){
                event = iterator.next();
                String updateTimestamp = null;
                // Preferences keyed by the event's internal id hold "endDate:timestamp"; an event
                // with no stored entry gets no check, no write and no dialog here.
                String lastUpdateStr = mPrefs.getString(event.getInternalId(), null);
                if(lastUpdateStr != null) {
                    // Index 1 is the part after the colon, so a stored "end:1500" gives 1500.
                    long lastUpdate = Long.parseLong(lastUpdateStr.split(":")[1]);
                    if(event.getTimestamp() > lastUpdate) {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        // The newer value is stored before the dialog shows, so the same change
                        // prompts once.
                        updateTimestamp = event.getEndDate()+":"+Long.toString(event.getTimestamp());
                        editor.putString(event.getInternalId(), updateTimestamp);
                        editor.commit();

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        updateEvent = event;
                        // Each dialog keeps its own event; the fields move on with the loop.
                        final CalendarEvent changedEvent = updateEvent;
                        builder.setMessage(String.format(activity.getString(R.string.calendar_change_notification_message), event.getTitle())).setPositiveButton(activity.getString(R.string.calendar_change_notification_view_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, EventDetailsActivity.class);
                                intent.putExtra("INT_ID", changedEvent.getInternalId());
                                intent.putExtra("ID", changedEvent.getId());
                                context.startActivity(intent);
                            }
                        }).setNegativeButton(activity.getString(R.string.calendar_change_notification_close_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();

                    }
                }

                // Each event goes into exactly one of the two sections by comparing today with its
                // start and end dates.
                if (isTodayEvent(event.getStartDate(), event.getEndDate())) {
                    todayList.add(event);
                } else {
                    upcomingList.add(event);
                }
            }

            // Sections are added only when nothing above threw, so after a failed load the adapter
            // has no sections and a count of 0.
            allSectionPairList.add(new Pair<String, List>("ADS", adEventList));
            allSectionPairList.add(new Pair<String, List>(activity.getResources().getString(R.string.traffic_header_title), trafficEventList));
            allSectionPairList.add(new Pair<String, List>("Today Events", todayList));
            allSectionPairList.add(new Pair<String, List>("Upcoming Events", upcomingList));

            // The flat list is built after all four sections, so its index i is the same item as
            // adapter position i.
            for (Pair<String, List> section : allSectionPairList) {
                allItemList.addAll(section.second);
            }

        } catch (ImpactException e) {
            // An ImpactException shows a toast; any other exception is only logged and leaves the
            // list empty.
            Log.e("EventListFragment", e.getMessage());
            // Handle the Exception Here
            Toast.makeText(activity,
                    "Unable to load the data.",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(getClass().getName(), (e.getMessage() == null) ? "" : e.getMessage());
        }
    }

    private Date getCurrentDate(){
        return new Date(System.currentTimeMillis());
    }

    /**
     * yyyyMMdd read as a number keeps calendar order, so the inclusive range check works on plain
     * longs; a non-numeric date throws NumberFormatException, which stops the loop in refresh and
     * leaves it without sections.
     */
    private boolean isTodayEvent(String startDate, String endDate) throws ParseException {

        long currentDate = Long.parseLong(convertDateToString(getCurrentDate()));
        long startSemanticDate = Long.parseLong(startDate);
        long endSemanticDate = Long.parseLong(endDate);
        if(currentDate <= endSemanticDate && currentDate >= startSemanticDate) return true;
        return false;
    }

    private String convertDateToString(Date date) {
        // Formats in the device's default time zone, so "today" follows local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(date);
    }

    /**
     * Cancels any pending page task without interrupting it and asks the list to rebind.
     */
    public void reset() {
        if (backgroundTask != null) backgroundTask.cancel(false);
        notifyDataSetChanged();
    }

    public int getEventListCount() {
        return allItemList.size();
    }

    @Override
    public int getCount() {
        // Sums section sizes; with sections of 1, 1, 3 and 2 items this returns 7.
        int res = 0;
        for (int i = 0; i < allSectionPairList.size(); i++) {
            res += allSectionPairList.get(i).second.size();
        }
        return res;
    }

    @Override
    public Event getItem(int position) {
        // c is the first position of section i. With sizes 1, 1, 3, 2, position 4 falls in section
        // 2 (positions 2 to 4) at index 4 - 2 = 2; a position past the end returns null.
        int c = 0;
        for (int i = 0; i < allSectionPairList.size(); i++) {
            if (position >= c && position < c + allSectionPairList.get(i).second.size()) {
                return (Event) allSectionPairList.get(i).second.get(position - c);
            }
            c += allSectionPairList.get(i).second.size();
        }
        return null;
    }

    /**
     * Size of the today section, which is at index 2 of the section list.
     */
    private int getTodayListSize(){
        return allSectionPairList.get(2).second.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {

        if (backgroundTask != null) {
            backgroundTask.cancel(false);
        }
        backgroundTask = new AsyncTask<Integer, Void, Pair<String, List>>() {
            @Override
            protected Pair<String, List> doInBackground(Integer... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Pair<String, List> result) {
                if (isCancelled()) {
                    return;
                }
                notifyMayHaveMorePages();
            }
        }.execute(page);
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // The title comes from the section at this position; only the two event sections get their
        // own colors, other headers keep the layout's colors.
        if (displaySectionHeader) {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
            lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
            // Change the background and text color per section
            String headerTitle = lSectionTitle.getText().toString();
            if ("Today Events".equals(headerTitle)) {
                lSectionTitle.setBackgroundColor(context.getResources().getColor(R.color.today_event_title_bg));
                lSectionTitle.setTextColor(context.getResources().getColor(R.color.today_event_title_color));
            } else if ("Upcoming Events".equals(headerTitle)) {
                lSectionTitle.setBackgroundColor(context.getResources().getColor(R.color.upcoming_event_title_bg));
                lSectionTitle.setTextColor(context.getResources().getColor(R.color.upcoming_event_title_color));
            }
        } else if(view.findViewById(R.id.header) != null) {
            // Null-checked because not every row layout contains a header view.
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        TextView trafficView;
        TextView titleView;
        TextView dateView;
        View view;
        // A new view is inflated for every call; convertView is not reused.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Position 0 is the ad row, position 1 the traffic row and everything after them an event.
        if (position == 0) {
            view = inflater.inflate(R.layout.item_event_noheader, parent, false);

            // Kept in the static field so the handler and rotation thread update the ad on screen.
            adView = (LoaderAdView) view.findViewById(R.id.loaderAdView);
            ImageView adBarView = (ImageView) view.findViewById(R.id.adBarView);
            Drawable placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.ad_placeholder);
            // The ad is scaled to full screen width keeping the placeholder's shape: a 600 by 200
            // placeholder gives ratio 3, so a 1080-pixel-wide screen gets a height of 360.
            float ratio = (float) placeholderDrawable.getIntrinsicWidth() / (float) placeholderDrawable.getIntrinsicHeight();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
            int height = (int) (displaymetrics.widthPixels / ratio);
            Log.d("", "new height: " + height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displaymetrics.widthPixels, height);
            params.gravity = Gravity.CENTER;
            adView.setLayoutParams(params);
            adBarView.setLayoutParams(params);

            if(getItem(position) instanceof AdBanner){
                adView.setImageDrawable(currentAd.getInternalId());
            }
            TextView adNotificationCount= (TextView) view.findViewById(R.id.adNotificationCount);
            // The badge shows the number of ad notifications only when the list is non-empty and
            // reports something new; otherwise it is hidden.
            if(NotificationUtil.getAdNotificationList().size() > 0 &&  NotificationUtil.getAdNotificationList().hasNew()) {
                adNotificationCount.setText(Integer.toString( NotificationUtil.getAdNotificationList().size()));
                adNotificationCount.setVisibility(View.VISIBLE);
            } else {
                adNotificationCount.setText("0");
                adNotificationCount.setVisibility(View.GONE);
            }
        }
        else  if (position == 1) {
            view = inflater.inflate(R.layout.item_traffic, parent, false);
            Event trafficMsg = getItem(position);
            if(trafficMsg instanceof Traffic){
                Traffic row = (Traffic)trafficMsg;
                titleView = (TextView) view.findViewById(R.id.titleText);
                trafficView = (TextView) view.findViewById(R.id.trafficText);
                titleView.setText(row.getTitle());
                trafficView.setText(row.getDescription());
            }
        }
        else {
            Event e = getItem(position);
            // Today events take positions 2 through todaySize + 1 after the ad and traffic rows;
            // with 3 today events, positions 2 to 4 are today and 5 onward upcoming.
            if (position < getTodayListSize()+2) {
                // Events with a pending notification get the highlighted layout of their section.
                if (NotificationUtil.getEventNotificationList().contains(e.getId())) {
                    view = inflater.inflate(R.layout.item_event_today_hilight, parent, false);
                } else {
                    view = inflater.inflate(R.layout.item_event_today, parent, false);
                }
            } else {
                if (NotificationUtil.getEventNotificationList().contains(e.getId())) {
                    view = inflater.inflate(R.layout.item_event_upcoming_hilight, parent, false);
                } else {
                    view = inflater.inflate(R.layout.item_event_upcoming, parent, false);
                }
            }
            // Only calendar events get text and an image; a failure here is logged and the row is
            // still returned with its inflated layout.
            if(e instanceof CalendarEvent){
                titleView = (TextView) view.findViewById(R.id.titleText);
                dateView = (TextView) view.findViewById(R.id.dateLocationText);
                try {
                    titleView.setText(e.getTitle());
                    dateView.setText(e.getDateLocation());
                    LoaderImageView imageView = (LoaderImageView) view.findViewById(R.id.loaderImageView);
                    imageView.setImageDrawable(e.getInternalId());
                } catch (Exception ex) {
                    Log.e("",ex.toString());
                }
            }
        }
        return view;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header.findViewById(R.id.header);
        lSectionHeader.setText(getSections()[getSectionForPosition(position)]);

        // Change the background and text color per section
        String headerTitle = lSectionHeader.getText().toString();
        if ("Today Events".equals(headerTitle))
        {
            lSectionHeader.setBackgroundColor(context.getResources().getColor(R.color.today_event_title_bg));
            lSectionHeader.setTextColor(context.getResources().getColor(R.color.today_event_title_color));
        }
        else if("Upcoming Events".equals(headerTitle))
        {
            lSectionHeader.setBackgroundColor(context.getResources().getColor(R.color.upcoming_event_title_bg));
            lSectionHeader.setTextColor(context.getResources().getColor(R.color.upcoming_event_title_color));
        }

    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped, so with four sections a request for section 7 returns
        // the first position of section 3.
        if (section < 0) section = 0;
        if (section >= allSectionPairList.size()) section = allSectionPairList.size() - 1;
        int c = 0;
        for (int i = 0; i < allSectionPairList.size(); i++) {
            if (section == i) {
                return c;
            }
            c += allSectionPairList.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Same running-offset walk as getItem, returning the section index, or -1 for a position
        // past the end.
        int c = 0;
        for (int i = 0; i < allSectionPairList.size(); i++) {
            if (position >= c && position < c + allSectionPairList.get(i).second.size()) {
                return i;
            }
            c += allSectionPairList.get(i).second.size();
        }
        return -1;
    }

    @Override
    public String[] getSections() {
        String[] res = new String[allSectionPairList.size()];
        for (int i = 0; i < allSectionPairList.size(); i++) {
            res[i] = allSectionPairList.get(i).first;
        }
        return res;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A position equal to the item count is the row after the last item and triggers loading
        // more.
        if(position == allItemList.size()){
            if(allItemList.size() != 0) {
                Event calendarEvent = null;
                if(allItemList.get(allItemList.size()-1) instanceof CalendarEvent) {
                    calendarEvent = allItemList.get(allItemList.size() - 1);
                    // The last event's start date and internal id are passed to getMoreEventList
                    // to say where the next page begins.
                    new LoadMoreTask().execute(calendarEvent.getStartDate(), calendarEvent.getInternalId());
                } else {
                    // If the last item is not a calendar event, no paging point exists and paging
                    // is turned off.
                    notifyNoMorePages();
                }
            }
            // Runs whether or not a load started, cancelling any page task and rebinding.
            reset();
        }
        else if (allItemList.get(position) instanceof CalendarEvent) {
            // The notification is removed first so the row loses its highlighted layout when
            // rebound.
            NotificationUtil.getEventNotificationList().removeNotification(allItemList.get(position).getId());
            Intent intent = new Intent( context, EventDetailsActivity.class);
            intent.putExtra("INT_ID", allItemList.get(position).getInternalId());
            intent.putExtra("ID", allItemList.get(position).getId());
            context.startActivity(intent);

            FlurryUtil.logEvent("Open Event from Event List.");
        } else{
            // A non-event row at position 0 is the ad row; any other non-event row is the traffic
            // row.
            if(position == 0){
                Intent intent = new Intent( context, AdListActivity.class);
                context.startActivity(intent);
                FlurryUtil.logEvent("Open Ad List.");
            } else {
                Intent intent = new Intent( context, ReactTrafficActivity.class);
                context.startActivity(intent);
            }
        }
    }

    public void stopThread(){
        Log.d("Thread", "StopThread");
        // Clearing the flag ends the rotation loop, and the interrupt wakes a thread sleeping in
        // wait early.
        isRunning = false;
        if(adTask != null) {
            adTask.interrupt();
        }
    }

    public void startThread(){
        Log.d("Thread", "StartThread");
        isRunning = true;
        // Only replaces an existing thread that has finished; when none exists yet nothing starts
        // here and onScroll creates it.
        if(adTask != null && !adTask.isAlive()){
            Log.d("","run adTask");
            Log.d("","state: "+adTask.getState());
            adTask = new AdRotationThread();
            adTask.start();
        }
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        try {
            // While the ad row is visible, a rotation thread is started if none is running.
            if (firstVisibleItem == 0) {
                if (adTask == null || !adTask.isAlive()) {
                    Log.d("" ,"adTask is alive");
                    synchronized (lock) {
                        adTask = new AdRotationThread();
                        adTask.start();
                    }
                }
            } else if(adTask != null && isFirstOut) {
                // If the ad began 2000 ms ago, adjustTime becomes 2000 and the next wait for that
                // ad is shortened by it.
                adjustTime = (System.currentTimeMillis() - startTimestamp);
                isRunning = false;
                isFirstOut = false;
                if(!adTask.isInterrupted()) {
                    adTask.interrupt();
                }
            }
        } catch(Exception e) {
            Log.e("ADTASK_ONSCROLL",e.getClass().getName()+": "+e.getMessage());
        }
    }

    /**
     * Each pass shows the current ad, waits its display time, then asks the handler to advance; it
     * keeps looping until isRunning is cleared.
     */
    class AdRotationThread extends Thread{
        public void run(){

            try {
                isRunning = true;
                currentAd = adList.get(currentAdIndex);
                // Shows the ad at the current index without advancing it, so a resumed thread
                // continues on the same ad.
                handler.sendEmptyMessage(0);
                while (isRunning) {
                    // A timing pass starts only once the ad view reports its image loaded; until
                    // then the loop rechecks.
                    if(adView.isLoaded()) {
                        currentAd = adList.get(currentAdIndex);
                        startTimestamp = System.currentTimeMillis();
                        isFirstOut = true;

                        // Display time is in seconds: "5" with 2000 ms already used gives 5 * 1000
                        // - 2000 = 3000 ms.
                        waitTime = Long.parseLong(currentAd.getDisplayTime()) * 1000 - adjustTime;
                        adjustTime = 0;
                        try {
                            // An interrupt during wait skips the advance message, so after a pause
                            // the same ad resumes with its remaining time.
                            synchronized (adTask) {
                                Log.d("", "showing Ad " + currentAdIndex + " for " + waitTime + " millisecs.");
                                if (waitTime > 0) wait(waitTime);
                                handler.sendEmptyMessage(1);
                            }
                        } catch (InterruptedException e) {
                            Log.e("ADTASK_THREAD", "exception");
                        }
                    }
                }
                Log.d("", "End Thread");
            } catch(Exception e) {
                if (e.getMessage() != null) Log.e("ADTASK_THREAD", e.getMessage());
                adTask = null;
            }
        }
    }

    /**
     * Fetches the page after a given start date and internal id off the UI thread, then appends it
     * on the UI thread.
     */
    class LoadMoreTask extends AsyncTask<String, Void, EventListObject> {
        @Override
        protected EventListObject doInBackground(String... params) {
            try{
                return dc.getMoreEventList(params[0], params[1]);
            } catch(ImpactException ie) {
                // A failed fetch becomes null, which onPostExecute reports with a toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(EventListObject result) {
            if(result == null) {
                Log.e("EventListFragment", "Cannot load more events");
                // Handle the Exception Here
                Toast.makeText(context,
                        "Cannot load more events",
                        Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<CalendarEvent> eventList = result.getEventList();
                // An empty page turns off paging; the list is still refreshed below.
                if( eventList.size() == 0) {
                    notifyNoMorePages();
                }
                // Appends to the live upcoming section list as well as the flat list, so adapter
                // positions and allItemList stay aligned.
                ArrayList<CalendarEvent> upcomingList = (ArrayList<CalendarEvent>)(allSectionPairList.get(3).second);
                for(CalendarEvent event: eventList) {
                    allItemList.add(event);
                    upcomingList.add(event);
                }
                notifyDataSetChanged();
            }
        }
    }
}
