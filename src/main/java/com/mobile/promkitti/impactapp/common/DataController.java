/*
 * Loads venue data from one HTTP server, as JSON text or image bytes, and keeps it in static
 * caches shared by the single instance that getInstance returns. Calendar events, ad banners,
 * advertisements and promotions all live in one map, eventCache, keyed by internal id. Ordered id
 * lists and calendarMap (day string to event ids) record what has been loaded and in what order.
 * The list and calendar getters go through updateSharedEventCache, which asks checkExistingData
 * how much of the range is already cached before it calls requestEvents. Detail and image getters
 * look at the cached object first, download only on a miss, store the result on that object, and
 * wrap failures in ImpactException.
 */
package com.mobile.promkitti.impactapp.common;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.util.DateUtil;
import com.mobile.promkitti.impactapp.util.Utility;
import com.mobile.promkitti.impactapp.valueobjects.AdBanner;
import com.mobile.promkitti.impactapp.valueobjects.Advertisement;
import com.mobile.promkitti.impactapp.valueobjects.CalendarEvent;
import com.mobile.promkitti.impactapp.valueobjects.Event;
import com.mobile.promkitti.impactapp.valueobjects.EventListObject;
import com.mobile.promkitti.impactapp.valueobjects.EventPopup;
import com.mobile.promkitti.impactapp.valueobjects.ParkingDetail;
import com.mobile.promkitti.impactapp.valueobjects.Promotion;
import com.mobile.promkitti.impactapp.valueobjects.Traffic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataController {
	/**
	 * Base URL; every endpoint and image path below is appended to it.
	 */
	private static final String SERVER = "https://mobile.venue-events.example/i";
	/**
	 * Pattern for date request parameters, for the start and end dates of events and ad banners,
	 * and for the day keys of calendarMap.
	 */
	private static final String DATE_FORMAT = "yyyyMMdd";
	/**
	 * Number of cached entries ending on or after the requested start that checkExistingData needs
	 * before it reports the event list as fully covered.
	 */
	private static int LIST_LENGTH = 25;
	/**
	 * Created lazily by getInstance. The cache fields are static, so the instance itself holds
	 * only the formats and the placeholder image.
	 */
	private static DataController instance = null;

	/**
	 * Holds calendar events, ad banners, advertisements and promotions together; readers check the
	 * type with instanceof or cast it. The clear methods and lookups use key prefixes such as EV-,
	 * AD- and PR-.
	 */
	private static HashMap<String, Event> eventCache = new HashMap<>();
	/**
	 * Ids of ad banners and calendar events in the order they were added. checkExistingData and
	 * updateSharedEventCache read its last entry as the furthest-loaded item.
	 */
	private static ArrayList<String> eventList = new ArrayList<>();
	/**
	 * Maps a yyyyMMdd day string to the ids of events running that day. getCalendarEvents returns
	 * this same map object, not a copy.
	 */
	private static HashMap<String, ArrayList<String>> calendarMap = new HashMap<>();
	/**
	 * Holds advertisement ids without a prefix: getAdList adds ad.getId() and later reads "AD-"
	 * plus that id back from eventCache.
	 */
	private static ArrayList<String> adList = new ArrayList<>();
	/**
	 * Holds full internal ids, unlike adList, so getPromotionList reads eventCache with these keys
	 * directly.
	 */
	private static ArrayList<String> promotionList = new ArrayList<>();
	/**
	 * Null means not loaded yet; getTraffic fills it once, and clearCache empties it again.
	 */
	private static Traffic trafficCache = null;
	/**
	 * Latest start date among the events added to the calendar. getCalendarEvents skips loading
	 * when this is not before the end of the month grid. It starts at class load time, and
	 * clearCalendarCache resets it to now.
	 */
	private static Date lastLoadedDate = new Date(System.currentTimeMillis());

	/**
	 * Keyed by the full image URL. Nothing in this class removes entries, so it grows with each
	 * distinct URL.
	 */
	private static HashMap<String, Drawable> parkingDetailImageCache = new HashMap<>();
	
	/**
	 * Sent as the l= parameter on data requests. Objects already cached in another language stay
	 * until a clear method removes them.
	 */
	private static String language = "th";
	
	/**
	 * Placeholder set by setDummyListImage and used when an event list image cannot be decoded. It
	 * stays null until that setter is called.
	 */
	private Drawable dummyListImage;
	
	/**
	 * SimpleDateFormat keeps mutable parse state; updateSharedEventCache locks on this object
	 * around some of its parse and format calls.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	/**
	 * Parses the start and end of the event popup, which carry a time of day.
	 */
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
	/**
	 * Parses the last-update stamp of the event popup.
	 */
	private final SimpleDateFormat dateTimeFullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	

    /**
     * Results of checkExistingData: nothing usable cached, part of the range cached, or enough
     * cached to skip the request.
     */
    private static final int EXISTING_DATA_NONE = 0;
    private static final int EXISTING_DATA_SOME = 1;
    private static final int EXISTING_DATA_ALL = 2;

    /**
     * Modes for updateSharedEventCache and checkExistingData: a month calendar grid or the
     * scrolling event list.
     */
    private static final int EVENT_TYPE_CALENDAR = 1;
	private static final int EVENT_TYPE_EVENT = 2;
	
	private DataController() {		
	}

	/**
	 * Lazily creates the one instance on its first call and returns that same object on later
	 * calls.
	 */
	public static DataController getInstance() {
		if (instance == null) {
			instance = new DataController();
		}
		return instance;
	}
	
	/**
	 * Only requests made after this call use the new code.
	 */
	public void setLanguage(String language) {
		DataController.language = language;
	}
	
	public String getLanguage() {
		return language;
	}

	public void setDummyListImage(Drawable dummyListImage) {
		this.dummyListImage = dummyListImage;
	}

	/**
	 * Empties the id lists, calendarMap and the traffic cache, but leaves eventCache entries,
	 * promotionList and lastLoadedDate as they are.
	 */
	public void clearCache() {
		eventList.clear();
		calendarMap.clear();
		adList.clear();
		trafficCache = null;
	}

	/**
	 * Collects the matching keys first and removes them afterwards, because removing from a
	 * HashMap while iterating its keySet throws ConcurrentModificationException.
	 */
	public void clearPromotionCache() {
		promotionList.clear();
		ArrayList<String> removingKeyList = new ArrayList<>();
		for (String key : eventCache.keySet()) {
			if (key.startsWith("PR-")) {
				removingKeyList.add(key);
			}
		}
		for (String key : removingKeyList) {
			eventCache.remove(key);
		}
	}
	
	/**
	 * Resetting lastLoadedDate to now makes getCalendarEvents load again for any month grid that
	 * ends after the present moment.
	 */
	public void clearCalendarCache() {
		eventList.clear();
		calendarMap.clear();
		ArrayList<String> removingKeyList = new ArrayList<>();
		for (String key : eventCache.keySet()) {
			if (key.startsWith("EV-")) {
				removingKeyList.add(key);
			}
		}
		for (String key : removingKeyList) {
			eventCache.remove(key);
		}
		lastLoadedDate = new Date(System.currentTimeMillis());
	}

	/**
	 * Removes only AD- keyed entries. Ad banners that arrived with events are listed in eventList,
	 * which clearCache and clearCalendarCache empty instead.
	 */
	public void clearAdCache() {
		adList.clear();
		ArrayList<String> removingKeyList = new ArrayList<>();
		for (String key : eventCache.keySet()) {
			if (key.startsWith("AD-")) {
				removingKeyList.add(key);
			}
		}
		for (String key : removingKeyList) {
			eventCache.remove(key);
		}
	}

    /**
     * Loads events into the shared cache unless the cached data already
     * covers the requested range.
     */
    public void updateSharedEventCache(String dateStartStr, String dateEndStr,
                                       int eventType)
            throws Exception, ParseException
    {
		EventListObject evtList = new EventListObject();
		ArrayList<AdBanner> adList;
		ArrayList<CalendarEvent> eventList;
        // Decides between returning early, a fresh load, and an incremental load.
        int result = checkExistingData(dateStartStr, dateEndStr, eventType);
        if (result == EXISTING_DATA_ALL) {
			return;
		}
        // A fresh load drops the old list and calendar. It requests from dateStartStr with no end
        // date, so the server chooses how far the answer reaches.
        if (result == EXISTING_DATA_NONE) {
			DataController.eventList.clear();
           	DataController.calendarMap.clear();
			evtList = requestEvents(dateStartStr, null);
        } else {
			if (result != EXISTING_DATA_SOME) {
				throw new Exception("bad existing data level");
			}
			// For the event list, loading continues from the start date of the last cached entry.
			// When that entry is an ad banner rather than a calendar event, nothing is requested.
			if (eventType == EVENT_TYPE_EVENT) {
				String eventId = DataController.eventList.get(DataController.eventList.size() - 1);
				Event event = DataController.eventCache.get(eventId);
				if (event instanceof CalendarEvent) {
					evtList = requestEvents(event.getStartDate(), null);
				} else {
					return;
				}
			} else if (eventType == EVENT_TYPE_CALENDAR) {
				// For the calendar, exactly the grid range is requested; items already listed are
				// skipped below.
				evtList = requestEvents(dateStartStr, dateEndStr);
			} else {
				throw new Exception("bad event type");
			}
		}

		// Ad banners are appended in server order, and ids already in eventList are skipped, so an
		// overlapping response adds no duplicates.
		adList = evtList.getAdList();
		for (AdBanner ad : adList) {
			if (!DataController.eventList.contains(ad.getInternalId())) {
                DataController.eventCache.put(ad.getInternalId(), ad);
                DataController.eventList.add(ad.getInternalId());
            }
        }

		eventList = evtList.getEventList();

		// Formatting and then parsing back truncates the present moment to midnight, so an event
		// ending today is not before today and is kept.
		Date today = dateFormat.parse(dateFormat.format(new Date()));
		for (CalendarEvent event : eventList) {
			if (!DataController.eventList.contains(event.getInternalId())) {
                // Events that have already ended are neither cached nor added to the calendar.
                if (dateFormat.parse(event.getEndDate()).before(today)) {
                    continue;
                }
                DataController.eventCache.put(event.getInternalId(), event);
                DataController.eventList.add(event.getInternalId());
                Date startDate, endDate, tempDate;
                synchronized (dateFormat) {
                    startDate = dateFormat.parse(event.getStartDate());
                    endDate = dateFormat.parse(event.getEndDate());
                    tempDate = startDate;
                }
                // Adds the id to every day from start to end inclusive. For example, an event
                // ending two days after it starts gets three calendarMap keys. The contains check
                // keeps a day's list free of repeats.
                while (!tempDate.after(endDate)) {
                    String d;
                    synchronized (dateFormat) {
                        d = dateFormat.format(tempDate);
                    }
                    ArrayList<String> evtIdList = DataController.calendarMap.get(d);
                    if (evtIdList == null) {
                        evtIdList = new ArrayList<String>();
                        evtIdList.add(event.getInternalId());
                        DataController.calendarMap.put(d, evtIdList);
                    } else if (!evtIdList.contains(event.getInternalId())) {
                        evtIdList.add(event.getInternalId());
                    }
                    tempDate = DateUtil.addDays(tempDate, 1);
                }
                // Raises lastLoadedDate to the latest start date seen, which getCalendarEvents
                // compares with its grid end.
                if (startDate.after(DataController.lastLoadedDate)) {
                    DataController.lastLoadedDate = startDate;
                }
            }
        }
    }

	/**
	 * An empty eventList always reports NONE. A null dateEndStr leaves dateEnd at the present
	 * moment.
	 */
	private int checkExistingData(String dateStartStr, String dateEndStr,
                                   int eventType)
            throws ParseException, Exception
    {
		Date dateStart = dateFormat.parse(dateStartStr);
		Date dateEnd = new Date();
		if (dateEndStr != null) {
            dateEnd = dateFormat.parse(dateEndStr);
        }
		if (eventList.size() == 0) {
            return EXISTING_DATA_NONE;
        }
        if (eventType == EVENT_TYPE_EVENT) {
            // Counts cached entries, ad banners included, that end on or after dateStart. Zero
            // gives NONE, 1 to 24 give SOME, and 25 or more give ALL; for example, 10 such entries
            // give SOME.
            int count = 0;
            for (String eventId : eventList) {
                Event event = eventCache.get(eventId);
                if (!dateStart.after(dateFormat.parse(event.getEndDate()))) {
                    count++;
                }
            }
            if (count == 0) {
                return EXISTING_DATA_NONE;
            } else if (count < LIST_LENGTH) {
                return EXISTING_DATA_SOME;
            } else {
                return EXISTING_DATA_ALL;
            }
        } else if (eventType == EVENT_TYPE_CALENDAR) {
            // For the calendar, the range counts as covered only when its end is not after the
            // start date of the last loaded entry. Otherwise part of the range still has to be
            // requested.
            String eventId = eventList.get(eventList.size() - 1);
            Event event = eventCache.get(eventId);
            if (dateEnd.after(dateFormat.parse(event.getStartDate()))) {
                return EXISTING_DATA_SOME;
            } else {
                return EXISTING_DATA_ALL;
            }
        } else {
			throw new Exception("bad eventType case");
		}
	}

	/**
	 * Builds events.php?b=1 with the language, the start date and an optional e= end date. The
	 * response must contain the keys f, l, c and b; a missing key or field throws JSONException to
	 * the caller.
	 */
	private EventListObject requestEvents(String dateStart, String dateEnd) throws JSONException, ParseException, IOException {
		EventListObject evtList = new EventListObject();
		String dateEndParam;
		if (dateEnd != null) {
            dateEndParam = "&e=" + dateEnd;
        } else {
            dateEndParam = "";
        }
		String serverURL = SERVER + "/events.php?b=1&l=" + language + "&s=" + dateStart + dateEndParam;
        Log.i("serverURL", serverURL);


        String jsonString = getAsString(serverURL);
        Log.i("jsonString", jsonString);
        JSONObject jsonObj = new JSONObject(jsonString);
        // f and l are stored as the first and last dates of the answer; nothing else here reads
        // them.
        String firstDate = jsonObj.getString("f");
        String lastDate = jsonObj.getString("l");
        JSONArray eventArr = jsonObj.getJSONArray("c");
		evtList.setFirstDate(firstDate);
        evtList.setLastDate(lastDate);
		ArrayList<CalendarEvent> calEvtList = new ArrayList<>();
        for (int i = 0; i < eventArr.length(); i++) {
			JSONObject obj = eventArr.getJSONObject(i);
			CalendarEvent event = new CalendarEvent();
			// Event titles are HTML-unescaped, while the other fields are stored as received.
			String title = Utility.unEscapeHtml(obj.getString("n"));
			event.setTitle(title);
			event.setId(obj.getString("i"));
			event.setDateLocation(obj.getString("d"));
			event.setTimestamp(obj.getString("t"));
			event.setStartDate(obj.getString("s"));
			event.setEndDate(obj.getString("e"));
			calEvtList.add(event);
        }
		evtList.setEventList(calEvtList);
		ArrayList<AdBanner> adList = new ArrayList<>();
		JSONArray adBannerArray = jsonObj.getJSONArray("b");
		for (int j = 0; j < adBannerArray.length(); j++) {
			JSONObject obj = adBannerArray.getJSONObject(j);
			AdBanner ad = new AdBanner();
			ad.setId(obj.getString("i"));
			ad.setStartDate(obj.getString("s"));
			ad.setEndDate(obj.getString("e"));
			ad.setFileType(obj.getString("x"));
			ad.setDisplayTime(obj.getString("t"));
			adList.add(ad);
		}
		evtList.setAdList(adList); //set adlist
		return evtList;
	}

	/**
	 * Calls the events endpoint without a date and returns null when the response has no elpopup
	 * object.
	 */
	public EventPopup requestEventPopup() throws JSONException, ParseException, IOException {
		String serverURL = SERVER + "/events.php?b=1&l=" + language;
		Log.i("serverURL", serverURL);

		String jsonString = getAsString(serverURL);
		Log.i("jsonString-eventpopup", jsonString);
		JSONObject jsonObj = new JSONObject(jsonString);

		if (jsonObj.has("elpopup")) {
			JSONObject obj = jsonObj.getJSONObject("elpopup");

			if (obj!=null) {
				Log.i("elpopup-i", obj.getString("i"));
				Log.i("elpopup-s", obj.getString("s"));
				Log.i("elpopup-e", obj.getString("e"));
				Log.i("elpopup-l", obj.getString("l"));
				Log.i("elpopup-x", obj.getString("x"));
				Log.i("elpopup-r", obj.getString("r"));

				EventPopup eventPopup = new EventPopup();

				eventPopup.setId(obj.getString("i"));
				// s and e need the "yyyyMMdd HH:mm" shape and l needs "yyyy-MM-dd HH:mm:ss"; any
				// other shape throws ParseException.
				eventPopup.setStartDate(dateTimeFormat.parse(obj.getString("s")));
				eventPopup.setEndDate(dateTimeFormat.parse(obj.getString("e")));
				eventPopup.setLastUpdateDate(dateTimeFullFormat.parse(obj.getString("l")));
				eventPopup.setImageType(obj.getString("x"));
				// The repeat interval arrives as text; a non-numeric value throws
				// NumberFormatException.
				eventPopup.setRepeatHours(Integer.parseInt(obj.getString("r")));

				return eventPopup;
			}
		}

		return null;
	}

	/**
	 * Refreshes the shared cache and then splits every listed id by type: calendar events go to
	 * the event list and everything else goes to the ad list.
	 */
	public EventListObject getEventList(String dateStart) throws ImpactException {
		EventListObject evtList = new EventListObject();
		try {
			updateSharedEventCache(dateStart, null, EVENT_TYPE_EVENT);
			for (String eventId : eventList) {
				if (evtList.getEventList().contains(eventId)) {
					continue;
				}
				Event evt = eventCache.get(eventId);
				if (evt instanceof CalendarEvent) {
					evtList.getEventList().add((CalendarEvent) evt);
				} else {
					evtList.getAdList().add((AdBanner) evt);
				}
			}
			return evtList;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the calendar events that follow selectedEventRefId in eventList order, leaving out
	 * the selected one and all ad banners. For ids A, B and C with A selected, the result is B and
	 * C. An id that is not found gives an empty list.
	 */
	public EventListObject getMoreEventList(String dateStart, String selectedEventRefId) throws ImpactException {
		EventListObject evtList = new EventListObject();
		try {
			updateSharedEventCache(dateStart, null, EVENT_TYPE_EVENT);

			boolean startAdding = false;
			for (String eventId : eventList) {
				Event evt = eventCache.get(eventId);
				if (evt instanceof CalendarEvent) {
					if (startAdding) {
						evtList.getEventList().add((CalendarEvent) evt);
					}
					if (selectedEventRefId.equals(evt.getInternalId())) {
						startAdding = true;
					}
				}
			}

			return evtList;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}

	public Map<String, ArrayList<String>> getCalendarEvents(String monthStartStr) throws ImpactException {
		try {
			// calendar.set below changes only the date, so the time of day stays at the present
			// moment.
			Date date = dateFormat.parse(monthStartStr);
			Calendar calendar = Calendar.getInstance();
			// last day of the requested month, moved forward to the end of its week
			calendar.set(date.getYear() + 1900, date.getMonth(), 1);
			// Worked example: if the last day of the month is a Wednesday, DAY_OF_WEEK is 4 and 6
			// - 3 = 3 days are added, reaching Saturday. This relies on Calendar.SUNDAY being 1,
			// so grid weeks run Sunday to Saturday.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			calendar.add(Calendar.DAY_OF_MONTH,
					6 - (calendar.get(Calendar.DAY_OF_WEEK) - 1));
			Date dateEnd = new Date(calendar.getTimeInMillis());
			String dateEndStr = dateFormat.format(dateEnd);

			// first day of the requested month, moved back to the start of its week
			calendar.set(date.getYear() + 1900, date.getMonth(), 1);
			// If the first day of the month is a Tuesday, DAY_OF_WEEK is 3, so two days are
			// subtracted, reaching the Sunday that opens the grid.
			calendar.add(Calendar.DAY_OF_MONTH,
					-(calendar.get(Calendar.DAY_OF_WEEK) - 1));
			String dateStartStr = dateFormat.format(new Date(calendar.getTimeInMillis()));

            // The network is skipped when lastLoadedDate is not before the end of the grid.
            if (lastLoadedDate.before(dateEnd)) {
			    updateSharedEventCache(dateStartStr, dateEndStr, EVENT_TYPE_CALENDAR);
            }
		} catch (Exception e) {
			// The wrapped exception keeps the message but not the cause.
			throw new ImpactException(e.getMessage());
		}
		return calendarMap;
	}

	/**
	 * Expects the full internal id, prefix included, unlike the detail getters, which add EV-
	 * themselves.
	 */
	public Event getCalendarEventBrief(String eventId) {
		return eventCache.get(eventId);
	}

	/**
	 * Takes the id without prefix. It returns the cached object when details are already loaded;
	 * otherwise it fetches eventdetails.php and fills the cached object in place, so a list image
	 * set earlier stays on it.
	 */
	public CalendarEvent getEventDetail(String eventId) throws ImpactException {
		CalendarEvent event = (CalendarEvent) eventCache.get("EV-" + eventId);
		if (event != null && event.isDetailsLoaded()) {
			return event;
		}

		String serverUrl = SERVER + "/eventdetails.php?v=3&d=a&l=" + language +"&id=" + eventId;

		String jsonString;
		if (event == null) {
			event = new CalendarEvent();
		}
		try {
			jsonString = getAsString(serverUrl);
			JSONObject jsonObj = new JSONObject(jsonString);
			String id = jsonObj.getString("i");
			// Nullable fields fall back to an empty string so later setters never receive null.
			// Text fields are HTML-unescaped.
			String desc = jsonObj.isNull("d")? "" : Utility.unEscapeHtml(jsonObj.getString("d"));
			String title = jsonObj.isNull("na")? "" : Utility.unEscapeHtml(jsonObj.getString("na"));
			String webUrl = jsonObj.isNull("u")? "" : jsonObj.getString("u");
			String locations = jsonObj.isNull("lc")? "" : jsonObj.getString("lc");
			String dateLocationStr = jsonObj.isNull("dt")? "" : jsonObj.getString("dt");
			String ticketPrice = jsonObj.isNull("tp")? "" : jsonObj.getString("tp");
			String organizerDetails = jsonObj.isNull("od")? "" : Utility.unEscapeHtml(jsonObj.getString("od"));
			String ticketTel = jsonObj.isNull("tt1")? "" : jsonObj.getString("tt1");
			String ticketUrl = jsonObj.isNull("tu")? "" : jsonObj.getString("tu");
			String fbUrl = jsonObj.isNull("fu")? "" : jsonObj.getString("fu");
			String fbShareUrl = jsonObj.isNull("fsu")? "" : jsonObj.getString("fsu");
			String startDateStr = jsonObj.isNull("sd")? "" : jsonObj.getString("sd");
			String endDateStr = jsonObj.isNull("ed")? "" : jsonObj.getString("ed");
			String startTime = jsonObj.isNull("st")? "" : jsonObj.getString("st");
			String endTime = jsonObj.isNull("et")? "": jsonObj.getString("et");
			String lat = jsonObj.isNull("lat")? "" : jsonObj.getString("lat");
			String lon = jsonObj.isNull("lon")? "" : jsonObj.getString("lon");

			// Missing times default to the whole day, 00:00 to 23:59, before they are appended to
			// the date strings for conversion.
			if( startTime.isEmpty() ) {
				startTime = "00:00";
			}
			if( endTime.isEmpty() ) {
				endTime = "23:59";
			}

			JSONArray mediaArray = jsonObj.getJSONArray("m");
			ArrayList<EventMedia> mediaList = new ArrayList<EventMedia>();
			for (int j = 0; j < mediaArray.length(); j++) {
				JSONObject mediaObj = mediaArray.getJSONObject(j);
				// A lowercased type of "y" becomes a YouTube item; every other type becomes an
				// image item.
				String type = mediaObj.getString("t").toLowerCase();
				if ("y".equals(type)) {
					Log.d(this.getClass().getSimpleName(), "event " + id + " media " + j + " is youtube");
					EventYoutube media = new EventYoutube();
					media.setId(id);
					media.setType(type);
					media.setUrl(mediaObj.getString("u"));
					mediaList.add(media);
				} else {
					Log.d(this.getClass().getSimpleName(), "event " + id + " media " + j + " is image");
					EventImage media = new EventImage();
					media.setId(id);
					media.setType(type);
					media.setUrl(mediaObj.getString("u"));
					mediaList.add(media);
				}

			}
			
			event.setStartDateTime(DateUtil.convertEventDateTimeToString(startDateStr + startTime));
			event.setEndDateTime(DateUtil.convertEventDateTimeToString(endDateStr + endTime));
			event.setId(id);
			event.setTitle(title);
			event.setDescription(desc);
			event.setUrl(webUrl);
			event.setLocations(locations);
			event.setDateLocation(dateLocationStr);
			event.setTicketPrice(ticketPrice);
			event.setTicketUrl(ticketUrl);
			event.setFbUrl(fbUrl);
			event.setFbShareUrl(fbShareUrl);
			event.setOrganizerInfo(organizerDetails);
			event.setTicketTel(ticketTel);
			event.setLat(lat);
			event.setLon(lon);
			event.setMediaList(mediaList);
			event.setDetailsLoaded(true);
			// The object is stored under its own internal id, so an event first created here
			// becomes visible to the other EV- lookups.
			eventCache.put(event.getInternalId(), event);
		} catch (Exception e) {
			String message = e.getMessage();
			Log.e(getClass().getName(), (e.getMessage() == null ? "" : e.getMessage()));
			throw new ImpactException(message, e);
		}
		return event;
	}

	/**
	 * Takes the full internal id. Calendar events load /el/<id>.png. Every other entry is cast to
	 * AdBanner and loads /el/<id>.<fileType>.
	 */
	public Drawable getEventListImage(String eventId) throws ImpactException {
		try {
			Event evt = eventCache.get(eventId);
			if (evt == null) { 
				return null; 
			}
			
			Drawable result;
			if (evt instanceof CalendarEvent) {
				result = ((CalendarEvent) evt).getListImage();
			} else {
				result = ((AdBanner) evt).getBannerImage();
			}

			if (result != null) {
				return result;
			}

			StringBuilder url = new StringBuilder();
			if (evt instanceof CalendarEvent) {
				InputStream is = get(url.append(SERVER)
						.append("/el/").append(((CalendarEvent)evt).getId()).append(".png").toString());
				result = Drawable.createFromStream(is, "resource-name");
				is.close();
				//if drawable doesn't exist, set default image
				if (result == null) {
					result = this.dummyListImage;
					evt.setHasImage(false);
				}
				((CalendarEvent) evt).setListImage(result);
			} else {
				InputStream is = get(url.append(SERVER)
						.append("/el/").append(((AdBanner)evt).getId()).append("." + ((AdBanner)evt).getFileType()).toString());
				result = Drawable.createFromStream(is, "resource-name");
				is.close();
				((AdBanner) evt).setBannerImage(result);
			}
			return result;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage());
		}
	}
	
	/**
	 * Detail images are cached per URL on the event object. It returns null when the event itself
	 * is not cached.
	 */
	public Drawable getEventDetailImage(String eventId, String imgUrl) throws ImpactException {
		try {
			CalendarEvent evt = (CalendarEvent) eventCache.get("EV-" + eventId);
			if (evt == null) { 
				return null; 
			}
			
			Drawable result = evt.getDetailImage(imgUrl);
			if (result != null) {
				return result;
			}
			
			InputStream is = get(imgUrl);
			result = Drawable.createFromStream(is, "resource-name");
			is.close();
			evt.setDetailImage(imgUrl, result);
			return result; 
		} catch (Exception e) {
			throw new ImpactException(e.getMessage());
		}
	}

	/**
	 * Stores an image obtained elsewhere. The call does nothing when the event is not cached.
	 */
	public void setEventDetailImage(String eventId, String imgUrl, Drawable image) {
		CalendarEvent evt = (CalendarEvent) eventCache.get("EV-" + eventId);
		if (evt == null) { 
			return;
		}
		
		evt.setDetailImage(imgUrl, image);
	}

	/**
	 * Nothing is cached here, so every call downloads /ep/<id>.<type> again.
	 */
	public Drawable getEventPopupImage(String eventPopupId, String eventPopupImageType) throws ImpactException {
		try {
			InputStream is = get(SERVER + "/ep/" + eventPopupId + "." + eventPopupImageType);
			Drawable result = Drawable.createFromStream(is, "resource-name");
			is.close();
			return result;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}

	/**
	 * Takes the full cache key, like getAdBannerImage.
	 */
	public boolean isAdBannerImageLoaded(String adId) {
		AdBanner ad = (AdBanner) eventCache.get(adId);
		if (ad == null) {
			return false;
		}
		return (ad.getBannerImage() != null);
	}

	public Drawable getAdBannerImage(String adId) throws ImpactException {
		try {
			AdBanner ad = (AdBanner) eventCache.get(adId);
			if (ad == null) {
				return null;
			}

			Drawable result = ad.getBannerImage();
			if (result != null) {
				return result;
			}

			// Banner images in this path come from /bl/, while getEventListImage loads ad banners
			// from /el/.
			StringBuilder url = new StringBuilder();
            url.append(SERVER)
                    .append("/bl/")
                    .append(ad.getId())
                    .append("." + ad.getFileType());

			Log.d("DataController", "load ad banner: " + url.toString() + " and wait for " + ad.getDisplayTime() + " secs.");
			InputStream is = get(url.toString());
			result = Drawable.createFromStream(is, "resource-name");
			is.close();
			ad.setBannerImage(result);
			return result;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage());
		}
	}

	/**
	 * synchronized on the instance, like getPromotionList. The list is fetched only while adList
	 * is empty. dateStart affects only that fetch; later calls return the cached list whatever
	 * date they pass.
	 */
	public synchronized ArrayList<Advertisement> getAdList(String dateStart) throws ImpactException {
		ArrayList<Advertisement> adList = new ArrayList<>();
		if (DataController.adList == null || DataController.adList.size() <= 0) {
			try {
				String url = SERVER + "/ads.php?l=" + language + "&s=" + dateStart;
				String ajaxResult = getAsString(url);
				JSONObject jsonObj = new JSONObject(ajaxResult);
				JSONArray eventArr = jsonObj.getJSONArray("c");
				for (int i = 0; i < eventArr.length(); i++) {
					JSONObject obj = eventArr.getJSONObject(i);
					Advertisement ad = new Advertisement();
					ad.setTitle(Utility.unEscapeHtml(obj.getString("n")));
					ad.setId(obj.getString("i"));
					ad.setDateLocation(obj.getString("d") == null? "": Utility.unEscapeHtml(obj.getString("d")));
					// Each item is cached under its internal id, while adList keeps the bare id
					// that the cache branch below prefixes with "AD-".
					eventCache.put(ad.getInternalId(), ad);
					DataController.adList.add(ad.getId());
					adList.add(ad);
				}
				return adList;
			} catch (Exception e) {
				throw new ImpactException(e.getMessage());
			}
		}
		// If the first fetch returned no items, adList is still empty, so the next call contacts
		// the server again.
		for (String adId : DataController.adList) {
			Advertisement ad = (Advertisement) eventCache.get("AD-" + adId);
			adList.add(ad);
		}
		Log.d("", "cache: " + adList.size());
		return adList;
	}
	
	/**
	 * Same flow as getEventDetail: cached object with loaded details, otherwise a fetch of
	 * addetails.php that fills the existing object or a new one.
	 */
	public Advertisement getAdDetail(String adId) throws ImpactException {
		Advertisement ad = (Advertisement) eventCache.get("AD-" + adId);
		if (ad != null && ad.isDetailsLoaded()) {
			return ad;
		}

		String serverUrl = SERVER + "/addetails.php?v=3&l=" + language +"&id=" + adId;
		String jsonString;
		try {
			jsonString = getAsString(serverUrl);
			JSONObject jsonObj = new JSONObject(jsonString);
			String id = jsonObj.getString("i");
			String description = jsonObj.isNull("d")? "" : Utility.unEscapeHtml(jsonObj.getString("d"));
			String title = jsonObj.isNull("n")? "" : Utility.unEscapeHtml(jsonObj.getString("n"));
			String webUrl = jsonObj.isNull("u")? "" : jsonObj.getString("u");
			String telephone = jsonObj.isNull("t")? "" : jsonObj.getString("t");

			JSONArray mediaArray = jsonObj.getJSONArray("m");
			ArrayList<EventMedia> mediaList = new ArrayList<EventMedia>();
			for (int j = 0; j < mediaArray.length(); j++) {
				JSONObject mediaObj = mediaArray.getJSONObject(j);
				String type = mediaObj.getString("t").toLowerCase();
				if ("y".equals(type)) {
					Log.d(this.getClass().getSimpleName(), "event " + id + " media " + j + " is youtube");
					EventYoutube media = new EventYoutube();
					media.setId(id);
					media.setType(type);
					media.setUrl(mediaObj.getString("u"));
					mediaList.add(media);
				} else {
					Log.d(this.getClass().getSimpleName(), "event " + id + " media " + j + " is image");
					EventImage media = new EventImage();
					media.setId(id);
					media.setType(type);
					media.setUrl(mediaObj.getString("u"));
					mediaList.add(media);
				}
			}

			if (ad == null) {
				ad = new Advertisement();
			}
			ad.setId(id);
			ad.setTitle(title);
			ad.setDescription(description);
			ad.setUrl(webUrl);
			ad.setTelephone(telephone);
			ad.setMediaList(mediaList);
			ad.setDetailsLoaded(true);

			eventCache.put(ad.getInternalId(), ad);
			return ad;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}

	/**
	 * Takes the id without prefix and loads /al/<id>.png on a cache miss.
	 */
	public Drawable getAdListImage(String adId) throws ImpactException {
		try {
			Advertisement ad = (Advertisement) eventCache.get("AD-" + adId);
			if (ad == null) {
				return null;
			}
			
			Drawable result = ad.getListImage();
			if (result != null) {
				return result;
			}

			InputStream is = get(SERVER + "/al/" + adId + ".png");
			result = Drawable.createFromStream(is, "resource-name");
			is.close();
			ad.setListImage(result);
			return result;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}
	
	/**
	 * Detail images are cached per URL on the advertisement.
	 */
	public Drawable getAdDetailImage(String adId, String imgUrl) throws ImpactException {
		try {
			Advertisement ad = (Advertisement) eventCache.get("AD-" + adId);
			if (ad == null) { 
				return null; 
			}
			
			Drawable result = ad.getDetailImage(imgUrl);
			if (result != null) {
				return result;
			}
			
			InputStream is = get(imgUrl);
			result = Drawable.createFromStream(is, "resource-name");
			is.close();
			ad.setDetailImage(imgUrl, result);
			return result; 
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}
	
	/**
	 * Does nothing when the advertisement is not cached.
	 */
	public void setAdDetailImage(String adId, String imgUrl, Drawable image) {
		Advertisement ad = (Advertisement) eventCache.get("AD-" + adId);
		if (ad == null) { 
			return; 
		}
		
		ad.setDetailImage(imgUrl, image);
	}

	/**
	 * Fetches promotions.php only while promotionList is empty, then rebuilds the result from
	 * eventCache in list order.
	 */
	public synchronized List<Promotion> getPromotionList() throws ImpactException {
		List<Promotion> result = new ArrayList<Promotion>();
		try {
			if (promotionList.size() == 0) {
				String url = SERVER + "/promotions.php?l=" + language;
				String jsonString = getAsString(url);
				JSONObject jsonObj = new JSONObject(jsonString);
				JSONArray eventArr = jsonObj.getJSONArray("c");
				for (int i = 0; i < eventArr.length(); i++) {
					JSONObject evtObj = eventArr.getJSONObject(i);
					Promotion promotion = new Promotion();
					promotion.setId(evtObj.getString("i"));
					promotion.setTitle(Utility.unEscapeHtml(evtObj.getString("n")));
					promotion.setDateLocation(evtObj.getString("d") == null? "": Utility.unEscapeHtml(evtObj.getString("d")));
					eventCache.put(promotion.getInternalId(), promotion);
					promotionList.add(promotion.getInternalId());
				}
			}
			for (String eventId : promotionList) {
				result.add((Promotion) eventCache.get(eventId));
			}
			return result;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}
	
	/**
	 * Takes the id without prefix. It returns the cached promotion with loaded details, otherwise
	 * it fetches promodetails.php and updates or creates the object.
	 */
	public Promotion getPromotionDetail(String promotionId) throws ImpactException {
		Promotion promotion = (Promotion) eventCache.get("PR-" + promotionId);
		if (promotion != null && promotion.isDetailsLoaded()) {
			return promotion;
		}
		
		try {
			String url = SERVER + "/promodetails.php?v=3&l=" + language + "&id=" + promotionId;
			String jsonString = getAsString(url);
			JSONObject jsonObj = new JSONObject(jsonString);
			String id = jsonObj.getString("i");
			String description = jsonObj.isNull("d")? "" : Utility.unEscapeHtml(jsonObj.getString("d"));
			String title = jsonObj.isNull("n")? "" : Utility.unEscapeHtml(jsonObj.getString("n"));

			JSONArray mediaArray = jsonObj.getJSONArray("m");
			ArrayList<EventMedia> mediaList = new ArrayList<EventMedia>();
			for (int j = 0; j < mediaArray.length(); j++) {
				JSONObject mediaObj = mediaArray.getJSONObject(j);
				String type = mediaObj.getString("t").toLowerCase();
				if ("y".equals(type)) {
					Log.d(this.getClass().getSimpleName(), "event " + id + " media " + j + " is youtube");
					EventYoutube media = new EventYoutube();
					media.setId(id);
					media.setType(type);
					media.setUrl(mediaObj.getString("u"));
					mediaList.add(media);
				} else {
					Log.d(this.getClass().getSimpleName(), "event " + id + " media " + j + " is image");
					EventImage media = new EventImage();
					media.setId(id);
					media.setType(type);
					media.setUrl(mediaObj.getString("u"));
					mediaList.add(media);
				}
			}

			if (promotion == null) {
				promotion = new Promotion();
			}
			promotion.setId(id);
			promotion.setTitle(title);
			promotion.setDescription(description);
			promotion.setMediaList(mediaList);
			// The object is already in the map, so marking it loaded on the next line affects the
			// cached entry as well.
			eventCache.put(promotion.getInternalId(), promotion);
			promotion.setDetailsLoaded(true);
			return promotion;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}

	/**
	 * Detail images are cached per URL on the promotion. It returns null when the promotion is not
	 * cached.
	 */
	public Drawable getPromotionDetailImage(String promotionId, String imgUrl) throws ImpactException {
		try {
			Promotion promo = (Promotion) eventCache.get("PR-" + promotionId);
			if (promo == null) { 
				return null; 
			}
			
			Drawable result = promo.getDetailImage(imgUrl);
			if (result != null) {
				return result;
			}
			
			InputStream is = get(imgUrl);
			result = Drawable.createFromStream(is, "resource-name");
			is.close();
			promo.setDetailImage(imgUrl, result);
			return result;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}
	
	/**
	 * Does nothing when the promotion is not cached.
	 */
	public void setPromotionDetailImage(String promotionId, String imgUrl, Drawable image) {
		Promotion promo = (Promotion) eventCache.get("PR-" + promotionId);
		if (promo == null) { 
			return; 
		}
		
		promo.setDetailImage(imgUrl, image);
	}

	/**
	 * Takes the id without prefix and loads /pl/<id>.png on a cache miss.
	 */
	public Drawable getPromotionListImage(String promotionId) throws ImpactException {
		try {
			Promotion promotion = (Promotion) eventCache.get("PR-" + promotionId);
			if (promotion == null) { 
				return null; 
			}
			
			Drawable result = promotion.getListImage();
			if (result != null) {
				return result;
			}
			
			InputStream is = get(SERVER + "/pl/" + promotionId + ".png");
			result = Drawable.createFromStream(is, "resource-name");
			is.close();
			promotion.setListImage(result);
			return result;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}

	/**
	 * Fetched fresh on each call, with no caching.
	 */
	public ParkingDetail getParkingP3() throws ImpactException {
		ParkingDetail parkingDetail = new ParkingDetail();
		try {
			String url = SERVER + "/parkings.php?v=3&l=" + language;
			String jsonString = getAsString(url);
			JSONObject jsonObj = new JSONObject(jsonString);
			JSONArray pinArr = jsonObj.getJSONArray("pins");
			Log.i("DEBUG", "pinList Len: " + pinArr.length());

			String availableParking;
			for(int i=0; i<pinArr.length(); i++) {
				// Only pins carrying "at" are read. Each such pin overwrites the available count,
				// so the last one wins.
				if(!pinArr.getJSONObject(i).has("at")) {
					Log.i("DEBUG", "continue: ");
					continue;
				}
				availableParking = pinArr.getJSONObject(i).getString("at");
				parkingDetail.setAvailableParking(availableParking);
				Log.i("DEBUG", "availableParking: " + availableParking);

				// Add parking_lot to Hashmap
				JSONObject parking_lot;
				parking_lot = pinArr.getJSONObject(i).getJSONObject("d");
				parking_lot = parking_lot.getJSONObject("pl");
				// Parking lot entries from d.pl of every pin are merged into one map; a key
				// repeated in a later pin replaces the earlier value.
				Iterator<String> iterator = parking_lot.keys();
				while(iterator.hasNext()) {
					String parking_lot_key = iterator.next();
					String parking_lot_value = parking_lot.getString(parking_lot_key);
					parkingDetail.getParkingLot().put(parking_lot_key, parking_lot_value);
				}
			}
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
		return parkingDetail;
	}

	/**
	 * Builds a new OkHttpClient for each call and executes the request synchronously, so callers
	 * must run off the Android main thread. The caller owns the returned stream and closes it.
	 */
	private InputStream get(String urlStr) throws IOException {
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(urlStr).build();
		return client.newCall(request).execute().body().byteStream();
	}

	private String getAsString(String urlStr) throws IOException {
		return convertStreamToString(get(urlStr));
	}

	
	/**
	 * Appends "\n" after each line, so the result ends with a newline and any CRLF endings become
	 * LF. The stream is closed in finally; a failure to close is only logged.
	 */
	private String convertStreamToString(InputStream is) throws IOException {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	    	Log.e(getClass().getName(), (e.getMessage() == null? "": e.getMessage()));
	    	// A body cut short is a failed request, not a complete answer.
	    	throw e;
	    } finally {
	        try {
				is.close();
			} catch (IOException e) {
				Log.e(getClass().getName(),  (e.getMessage() == null? "": e.getMessage()));
			}
	    }
	    return sb.toString();
	}
	
	
	/**
	 * Joins the lines with no separator and prefixes "?". A read failure is only logged, and
	 * whatever was read so far is returned.
	 */
	private String convertStreamToQueryString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
	    } catch (IOException e) {
	    	Log.e(getClass().getName(), (e.getMessage() == null? "": e.getMessage()));
	    } finally {
	        try {
				is.close();
			} catch (IOException e) {
				Log.e(getClass().getName(),  (e.getMessage() == null? "": e.getMessage()));
			}
	    }
	    return "?" + sb.toString();
	}


	
	/**
	 * Cached until clearCache sets trafficCache back to null. The keys tbt, t and d are required.
	 */
	public Traffic getTraffic() throws ImpactException {
		try {
			if (trafficCache != null) { 
				return trafficCache; 
			}
			
			String url = SERVER + "/trafficdetails.php?l=" + language;
            String ajaxResult = getAsString(url);
            JSONObject jsonObj = new JSONObject(ajaxResult);
            String title = jsonObj.getString("tbt");
            String desc = jsonObj.getString("t");
            String longDesc = jsonObj.getString("d");

            Traffic trafficObj = new Traffic();
            trafficObj.setTitle(title);
            trafficObj.setDescription(desc);
            trafficObj.setLongDesc(longDesc);
            trafficCache = trafficObj;
            return trafficObj;

		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}

	/**
	 * Keyed by URL. A failed decode stores null, which reads as a miss, so the image is downloaded
	 * again on the next call.
	 */
	public Drawable getParkingDetailImage(String imgUrl) throws ImpactException {
		try {
			Drawable result = parkingDetailImageCache.get(imgUrl);
			if (result != null) { 
				return result; 
			}
			
			InputStream is = get(imgUrl);
			result = Drawable.createFromStream(is, "resource-name");
			is.close();
			parkingDetailImageCache.put(imgUrl, result);
			return result;
		} catch (Exception e) {
			throw new ImpactException(e.getMessage(), e);
		}
	}
	
	public void initCalendarEvents() {
		
	}
}
