/*
 * Shows the details of one event. onCreate reads the "ID" and "DIRECT" extras, sizes the image
 * placeholder for the screen density, and starts LoadingTask. LoadingTask fetches the event from
 * the shared DataController off the UI thread, then on the UI thread stores it in the event field
 * and fills in, shows or hides each section. Every button listener reads that event field, so it
 * only works once loading has finished; until then the field is null. Each listener hands off to
 * another screen or app through an Intent and logs an analytics event. The back button behaves
 * differently when DIRECT was set.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.FragmentImpactActivity;
import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.MainActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.common.EventMedia;
import com.mobile.promkitti.impactapp.common.FacebookBrowserActivity;
import com.mobile.promkitti.impactapp.common.ShareUtils;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.NotificationUtil;
import com.mobile.promkitti.impactapp.util.Utility;
import com.mobile.promkitti.impactapp.valueobjects.CalendarEvent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventDetailsActivity extends FragmentImpactActivity {

    /**
     * Shared DataController singleton; both the background load and the UI-thread read in
     * LoadingTask go through it.
     */
    private DataController dc = DataController.getInstance();
    /**
     * Stays null until LoadingTask.onPostExecute assigns it; every listener below dereferences it.
     */
    private CalendarEvent event;
    /**
     * The "ID" extra; it is the key for the DataController fetch, the notification removal and
     * every analytics log.
     */
    private String id;
    /**
     * Set from the "DIRECT" extra, defaulting to false; the code logs these launches as push opens
     * and changes back navigation for them.
     */
    private boolean isDirect;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details);
        Utility.fixBackgroundRepeat(findViewById(R.id.scrollViewLayout));
        id = getIntent().getStringExtra("ID");
        isDirect = getIntent().getBooleanExtra("DIRECT", false);
        // The push open is logged twice: once with the id as a parameter, once with the id folded
        // into the event name.
        if (isDirect == true) {
            Log.d("FLURRY", "Push: Open Event Id :");
            Map<String, String> params = new HashMap<String, String>();
            params.put("event_id",id);
            FlurryUtil.logEvent("Push: Open Event Id :", params);
            FlurryUtil.logEvent("Push: Open Event Id : "+ id);
        }

        // Drops this event's entry from the event notification list, since the user has now opened
        // it.
        NotificationUtil.getEventNotificationList().removeNotification(id);
        Log.d("Event ID:", id);

        FlurryUtil.onPageView();
        FlurryUtil.logEvent("Page: Event Detail.");

        ImageView placeholderView = (ImageView) findViewById(R.id.eventDetailImagePlaceholder);
        Drawable placeHolder = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ed_placeholder);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The placeholder size is its drawable's intrinsic size scaled by density band: at most
        // 240 dpi ×1.02, at most 320 dpi ×1.00, above that ×1.01. The int cast truncates, so a 300
        // px wide drawable gives 306 at 240 dpi and 303 above 320 dpi.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        int width = 0;
        int height = 0;
        if (densityDpi <= 240) {
            width = (int) (placeHolder.getIntrinsicWidth() * 1.02f);
            height = (int) (placeHolder.getIntrinsicHeight() * 1.02f);
        } else if (densityDpi <= 320) {
            width = (int) (placeHolder.getIntrinsicWidth() * 1.00f);
            height = (int) (placeHolder.getIntrinsicHeight() * 1.00f);
        } else {
            width = (int) (placeHolder.getIntrinsicWidth() * 1.01f);
            height = (int) (placeHolder.getIntrinsicHeight() * 1.01f);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        placeholderView.setLayoutParams(params);
        // Only in the lowest density band does the pager get the same (shared) params, so it
        // matches the enlarged placeholder exactly; in other bands the pager keeps its layout
        // size.
        if (densityDpi <= 240) {
            viewPager.setLayoutParams(params);
        }

        // Started last because onPostExecute needs viewPager and the views above already set up.
        new LoadingTask().execute();
    }

    @Override
    public void onBackPressed() {
        // For a push open, relaunches MainActivity with NEW_TASK|CLEAR_TOP and finishes this
        // screen, so back leads to the main screen rather than to whatever was open before.
        if (isDirect == true) {

            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setClass(getApplicationContext(), MainActivity.class);
            startActivity(mainIntent);
            finish();
        } else {

            super.onBackPressed();

        }
    }

    /**
     * Does nothing when the event has no URL; otherwise hands the URL to any app that can view it.
     */
    public void urlButtonListener(View v) {
        String url = event.getUrl();
        if (Utility.isBlank(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

        FlurryUtil.logEvent("Event: URL.");
    }

    /**
     * Without coarse location permission, this tap only requests it (request code 1) and returns;
     * directions open only on a later tap once the permission is granted.
     */
    public void directionButtonListener(View v) {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},1);

            return;

        } else {

            LocationManager lm = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);
            // Prefers the last GPS fix and falls back to the network fix; both can be null.
            Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null)
                loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            StringBuilder urlString = new StringBuilder();
            StringBuilder urlBuilder = new StringBuilder();

            // The start address stays empty when no fix is available, giving "saddr=" with no
            // value in the URL.
            urlBuilder.append("");

            if (loc != null) {

                urlBuilder.append(loc.getLatitude());
                urlBuilder.append(",");
                urlBuilder.append(loc.getLongitude());

            }

            // Fallback destination: the venue name, " @", then its fixed latitude and longitude
            // joined by a comma.
            StringBuilder urlIMPACT = new StringBuilder();

            String latString = "13.91249";
            String lngString = "100.547905";
            String addresString = "IMPACT Muang Thong Thani";
            urlIMPACT.append(addresString);
            urlIMPACT.append(" @");
            urlIMPACT.append(latString);
            urlIMPACT.append(",");
            urlIMPACT.append(lngString);

            StringBuilder urlEvent = new StringBuilder();

            String latEventString = event.getLat();
            String lngEventString = event.getLon();

            // Template whose first %s is the start (saddr) and second the destination (daddr).
            // With a fix of 13.7,100.5 and event lat "13.9" and lon "100.6", the result is
            // ...saddr=13.7,100.5&daddr=13.9,100.6.
            urlString.append("http://maps.google.com/maps?f=d&saddr=%s&daddr=%s");

            // If lat or lng of event is null or no value, it will show direction to impact.
            String urlLatLngString = null;
            // Both event coordinates must be non-null and non-empty to be used; if either is
            // missing, the venue fallback is used as the destination.
            if (latEventString != null && latEventString.length() > 0) {

                if (lngEventString != null && lngEventString.length() > 0) {
                    urlEvent.append(latEventString);
                    urlEvent.append(",");
                    urlEvent.append(lngEventString);
                    urlLatLngString = String.format(urlString.toString(), urlBuilder.toString(),
                            urlEvent.toString());
                } else {
                    // default lat and lng to show direction to impact.
                    urlLatLngString = String.format(urlString.toString(), urlBuilder.toString(),
                            urlIMPACT.toString());
                }
            } else {
                // default lat and lng to show direction to impact.
                urlLatLngString = String.format(urlString.toString(), urlBuilder.toString(),
                        urlIMPACT.toString());
            }

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlLatLngString)));
            FlurryUtil.logEvent("Event: Directions to Event.");

        }

    }


    /**
     * Opens the building map with the event's id, title and locations as extras.
     */
    public void buildingMapButtonListener(View v) {
        Intent i = new Intent(getApplicationContext(), BuildingMapActivity.class);
        i.putExtra("ID", event.getId());
        i.putExtra("TITLE", event.getTitle());
        i.putExtra("LOCATIONS", event.getLocations());
        startActivity(i);

        FlurryUtil.logEvent("Event: Buildings.");
    }

    /**
     * Opens the organizer screen with the event id and organizer text as extras.
     */
    public void organizerButtonListener(View v) {
        Intent i = new Intent(getApplicationContext(), OrganizerInfoActivity.class);
        i.putExtra("ID", event.getId());
        i.putExtra("ORG_INFO", event.getOrganizerInfo());
        startActivity(i);

        FlurryUtil.logEvent("Event: Org Info.");
    }

    /**
     * Has no blank check; onPostExecute shows ticketUrlLayout only when the ticket URL is not
     * blank.
     */
    public void ticketUrlButtonListener(View v) {
        String url = event.getTicketUrl();
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

        FlurryUtil.logEvent("Event: Ticket URL.");
    }

    /**
     * The number comes from the button's text, which onPostExecute set to the event's ticket
     * phone.
     */
    public void ticketCallButtonListener(View v) {
        TextView ticketCallButton = (TextView) findViewById(R.id.ticketCallButton);
        String tel = "tel:" + ticketCallButton.getText().toString();
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));

        // The dial screen only shows the number, which needs no CALL_PHONE permission.
        startActivity(i);

        FlurryUtil.logEvent("Event: Ticket Tel.");
    }

    public void addToCalendarButtonListener(View v) {
        /*
          Store "endDate:timestamp" of the event in the preferences,
          keyed by the event's internal id.
        */

        SharedPreferences settings = getSharedPreferences("ImpactApp", Context.MODE_PRIVATE);
        // Example value: end date "E" and timestamp 1500 are stored as "E:1500". Because the key
        // is the internal id, adding the same event again overwrites the entry. commit() writes it
        // synchronously, before the calendar app is opened.
        SharedPreferences.Editor editor = settings.edit();
        StringBuilder endDateBuilder = new StringBuilder();
        endDateBuilder.append(event.getEndDate());
        endDateBuilder.append(":");
        endDateBuilder.append(Long.toString(event.getTimestamp()));
        editor.putString(event.getInternalId(), endDateBuilder.toString());
        editor.commit();

        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id",id);
        FlurryUtil.logEvent("Event: Added to Calendar.", params);

        // ACTION_EDIT with the calendar event item type opens a prefilled event form; start and
        // end are passed as epoch milliseconds.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartDateTime().getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndDateTime().getTime());
        intent.putExtra(CalendarContract.Events.TITLE, event.getTitle());

        // The description is the title and event description, then each non-blank section (price,
        // date, ticket URL, ticket phone, URL, organizer) under its own heading. Each part ends
        // with "\n\n", and one extra "\n" closes the text.
        StringBuilder builder = new StringBuilder();
        builder.append(event.getTitle());
        builder.append("\n\n");
        builder.append(event.getDescription());
        builder.append("\n\n");

        if (!Utility.isBlank(event.getTicketPrice())) {
            builder.append("Ticket Price (Baht):\n");
            builder.append(event.getTicketPrice());
            builder.append("\n\n");
        }
        if (!Utility.isBlank(event.getDateLocation())) {
            builder.append("Date & Time:\n");
            builder.append(event.getDateLocation());
            builder.append("\n\n");
        }

        if (!Utility.isBlank(event.getTicketUrl())) {
            builder.append("Ticket Reservation URL:\n");
            builder.append(event.getTicketUrl());
            builder.append("\n\n");
        }

        if (!Utility.isBlank(event.getTicketTel())) {
            builder.append("Ticket Reservation Tel:\n");
            builder.append(event.getTicketTel());
            builder.append("\n\n");
        }

        if (!Utility.isBlank(event.getUrl())) {
            builder.append("URL:\n");
            builder.append(event.getUrl());
            builder.append("\n\n");
        }

        if (!Utility.isBlank(event.getOrganizerInfo())) {
            builder.append("Organizer Information:\n");
            builder.append(event.getOrganizerInfo());
            builder.append("\n\n");
        }
        builder.append("\n");
        intent.putExtra(CalendarContract.Events.DESCRIPTION, builder.toString());

        startActivity(intent);
    }


    public void shareEventButtonListener(View v) {
        // Default share image. It is replaced by the first media item of type "i"
        // (case-insensitive) when hasImage() is true; if no such item exists, the default stays.
        String imageUrl = "http://app.eventhall.example/i/img/logo_200x380.png";
        ArrayList<EventMedia> mediaList = event.getMediaList();
        if (event.hasImage()) {
            for (EventMedia eventMedia : mediaList) {
                if ("i".equalsIgnoreCase(eventMedia.getType())) {
                    imageUrl = eventMedia.getUrl();
                    break;
                }
            }
        }

        // Built like the calendar description but with "\r\n" breaks, without the title (passed
        // separately) and ending with a signature line.
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append(event.getDescription());
        msgBuilder.append("\r\n\r\n");

        if (!Utility.isBlank(event.getTicketPrice())) {
            msgBuilder.append("Ticket Price (Baht):\r\n");
            msgBuilder.append(event.getTicketPrice());
            msgBuilder.append("\r\n\r\n");
        }
        if (!Utility.isBlank(event.getDateLocation())) {
            msgBuilder.append("Date & Time:\r\n");
            msgBuilder.append(event.getDateLocation());
            msgBuilder.append("\r\n\r\n");
        }

        if (!Utility.isBlank(event.getTicketUrl())) {
            msgBuilder.append("Ticket Reservation URL:\r\n");
            msgBuilder.append(event.getTicketUrl());
            msgBuilder.append("\r\n\r\n");
        }

        if (!Utility.isBlank(event.getTicketTel())) {
            msgBuilder.append("Ticket Reservation Tel:\r\n");
            msgBuilder.append(event.getTicketTel());
            msgBuilder.append("\r\n\r\n");
        }

        // The link is passed to ShareUtils only when the event URL is not blank; otherwise it
        // stays null.
        String url = null;
        if (!Utility.isBlank(event.getUrl())) {
            msgBuilder.append("URL:\r\n");
            msgBuilder.append(event.getUrl());
            msgBuilder.append("\r\n\r\n");
            url = event.getUrl();
        }

        if (!Utility.isBlank(event.getOrganizerInfo())) {
            msgBuilder.append("Organizer Information:\r\n");
            msgBuilder.append(event.getOrganizerInfo());
            msgBuilder.append("\r\n\r\n");
        }

        msgBuilder.append("Sent from my Android");

        Intent intent = ShareUtils.share(this, v, msgBuilder.toString(), event.getTitle() , url, imageUrl);

        // A null intent from ShareUtils means nothing is shared, so no analytics event is logged
        // and no activity is started.
        if(intent == null)
            return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id",id);
        FlurryUtil.logEvent("Share Event :", params);
        FlurryUtil.logEvent("Share Event : "+ id);

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the event in two steps. doInBackground fetches it through the DataController, ignores
     * the returned value and only reports 0 (ok) or -1 (ImpactException). onPostExecute then calls
     * getEventDetail again on the UI thread to get the object it binds.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                dc.getEventDetail(id);
            } catch (ImpactException e) {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // A failed background load is turned into an ImpactException, so it shares the
                // error dialog below with a failure of the second fetch.
                if (result < 0) {
                    throw new ImpactException(getString(R.string.loading_error));
                }

                event = dc.getEventDetail(id);
                // A null event closes the screen with no message. Because return exits
                // onPostExecute, the overlay hiding and view logging after the try block are
                // skipped.
                if (event == null) {
                    finish();
                    return;
                }
                ArrayList<EventMedia> mediaList = event.getMediaList();
                EventPagerAdapter adapter = new EventPagerAdapter(getSupportFragmentManager(), mediaList);
                viewPager.setAdapter(adapter);
                CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

                indicator.setViewPager(viewPager);
                // The page indicator is hidden when there are zero or one media pages.
                if (mediaList.size() < 2) {
                    indicator.setVisibility(View.GONE);
                }

                TextView titleText = (TextView) findViewById(R.id.eventDetailTitleText);
                titleText.setText(event.getTitle());
                registerForContextMenu(titleText);
                TextView descriptionText = (TextView) findViewById(R.id.eventDetailDescriptionText);
                descriptionText.setText(event.getDescription());
                registerForContextMenu(descriptionText);
                // Price and date boxes get the ticket border drawable's intrinsic width and wrap
                // their height. One params object is shared by both views.
                Drawable ticketBorder = ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.ticket_border);
                LinearLayout.LayoutParams ticketParams = new LinearLayout.LayoutParams(ticketBorder.getIntrinsicWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ticketParams.gravity = Gravity.CENTER;

                TextView priceText = (TextView) findViewById(R.id.TicketPriceText);
                // A null price is shown as an empty string.
                priceText.setText(event.getTicketPrice() == null ? "" : event.getTicketPrice());
                priceText.setLayoutParams(ticketParams);
                registerForContextMenu(priceText);

                TextView dateLocationText = (TextView) findViewById(R.id.TicketDateText);
                dateLocationText.setText(event.getDateLocation() == null ? "" : event.getDateLocation());
                dateLocationText.setLayoutParams(ticketParams);
                registerForContextMenu(dateLocationText);

                TextView urlButton = (TextView) findViewById(R.id.urlButton);
                TextView urlTitleText = (TextView) findViewById(R.id.urlTitleText);
                LinearLayout urlButtonLayout = (LinearLayout) findViewById(R.id.urlButtonLayout);
                if (Utility.isBlank(event.getUrl())) {

                    urlButtonLayout.setVisibility(View.GONE);
                    urlTitleText.setVisibility(View.GONE);
                } else {
                    urlButton.setText(event.getUrl());
                    urlButtonLayout.setVisibility(View.VISIBLE);
                    urlTitleText.setVisibility(View.VISIBLE);
                }

                TextView ticketReservationText = (TextView) findViewById(R.id.ticketReservationText);
                registerForContextMenu(ticketReservationText);

                LinearLayout ticketUrlLayout = (LinearLayout) findViewById(R.id.ticketUrlLayout);
                FrameLayout ticketCallLayout = (FrameLayout) findViewById(R.id.ticketCallLayout);

                FrameLayout viewFacebookLayout = (FrameLayout) findViewById(R.id.viewFacebookLayout);

                TextView ticketUrlButton = (TextView) findViewById(R.id.ticketUrlButton);
                TextView ticketCallButton = (TextView) findViewById(R.id.ticketCallButton);
                FrameLayout organizerLayout = (FrameLayout) findViewById(R.id.organizerLayout);

                if (Utility.isBlank(event.getOrganizerInfo())) {
                    organizerLayout.setVisibility(View.GONE);
                } else {
                    organizerLayout.setVisibility(View.VISIBLE);
                }

                if (Utility.isBlank(event.getFbUrl())) {
                    viewFacebookLayout.setVisibility(View.GONE);
                } else {
                    viewFacebookLayout.setVisibility(View.VISIBLE);
                }

                // c counts the ticket contact options present (0 to 2), and the switch picks the
                // layout from it. URL only gives c=1: the URL box gets the single-button
                // background and the call box is hidden. Both give c=2: top and bottom backgrounds
                // are stacked.
                int c = 0;
                if (!Utility.isBlank(event.getTicketUrl())) {
                    ticketUrlButton.setText(event.getTicketUrl());
                    c++;
                }

                if (!Utility.isBlank(event.getTicketTel())) {
                    ticketCallButton.setText(event.getTicketTel());
                    c++;
                }

                switch (c) {
                    case 0:
                        ticketReservationText.setVisibility(View.GONE);
                        ticketUrlLayout.setVisibility(View.GONE);
                        ticketCallLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        ticketReservationText.setVisibility(View.VISIBLE);
                        if (!Utility.isBlank(event.getTicketUrl())) {
                            ticketUrlLayout.setBackgroundResource(R.drawable.button_url);
                            ticketUrlLayout.setVisibility(View.VISIBLE);
                            ticketCallLayout.setVisibility(View.GONE);
                        } else {
                            // Phone-only case: the call box takes the single-button background and
                            // a different text colour selector.
                            ticketCallLayout.setBackgroundResource(R.drawable.button_url);
                            ticketUrlLayout.setVisibility(View.GONE);
                            ticketCallLayout.setVisibility(View.VISIBLE);
                            ticketCallButton.setTextColor(getResources().getColorStateList(R.color.button_text_selector_3));
                        }
                        break;
                    case 2:
                        ticketReservationText.setVisibility(View.VISIBLE);
                        ticketUrlLayout.setBackgroundResource(R.drawable.button_ticket_top);
                        ticketCallLayout.setBackgroundResource(R.drawable.button_ticket_bottom);
                        ticketUrlLayout.setVisibility(View.VISIBLE);
                        ticketCallLayout.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (ImpactException e) {
                Log.e(getClass().toString(), e.getMessage());

                // The dialog cannot be cancelled; its OK button closes the screen.
                // BadTokenException is caught because showing a dialog throws it when the
                // activity's window is no longer valid.
                AlertDialog.Builder builder = new AlertDialog.Builder(EventDetailsActivity.this);
                try {
                    builder.setMessage("Unable to load the data.")
                            .setCancelable(false).setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (WindowManager.BadTokenException ex) {
                    Log.e(getClass().toString(), ex.getMessage());
                }
            }
            // Runs after both success and error paths: it reveals the content, hides the loading
            // overlay and placeholder, and logs the view.
            LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
            contentLayout.setVisibility(View.VISIBLE);
            LinearLayout loadingOverlayLayout = (LinearLayout) findViewById(R.id.loadingOverlayLayout);
            loadingOverlayLayout.setVisibility(View.GONE);
            ImageView eventDetailImagePlaceholder = (ImageView) findViewById(R.id.eventDetailImagePlaceholder);
            eventDetailImagePlaceholder.setVisibility(View.GONE);

            // Log the view event id
            Map<String, String> params = new HashMap<String,String>();
            params.put("event_id", id);
            FlurryUtil.logEvent("View Event Id :", params);
            FlurryUtil.logEvent("View Event Id : "+ id);
        }


    }

    /**
     * Opens the Facebook URL inside the app's FacebookBrowserActivity, not in an external app; a
     * blank URL does nothing.
     */
    public void viewFacebookButtonListener(View v) {
        String url = event.getFbUrl();
        if (Utility.isBlank(url)) {
            return;
        }
        Intent intent = new Intent(this, FacebookBrowserActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
        FlurryUtil.logEvent("Event: View on FB.");
    }
}
