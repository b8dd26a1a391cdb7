/*
 * Shows a month calendar grid above a list of the events on the selected day, loading each month's
 * event map from DataController off the UI thread. refresh() shows a touch-blocking overlay and
 * starts LoadingTask, which replaces calendarMap (yyyyMMdd key to event ids) and then calls
 * updateUI and listCalendarEventsByDate in that order on the UI thread. Arrow clicks and taps on
 * grey cells of a neighbouring month step the month and year fields and reload with a date in the
 * new month. The fragment and its GridCellAdapter share calendarMap, the events list and the
 * static todayDate, selectedDate and showSelectedDate fields.
 */
package com.mobile.promkitti.impactapp.events.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.events.detail.EventDetailsActivity;
import com.mobile.promkitti.impactapp.util.FlurryUtil;
import com.mobile.promkitti.impactapp.util.Utility;
import com.mobile.promkitti.impactapp.valueobjects.CalendarEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarFragment extends ListFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String tag = "CalendarView";

	/**
	 * Gives today's date at view creation, and is reused by goPreviousMonth and goNextMonth to
	 * find the length of the target month.
	 */
	private Calendar _calendar = Calendar.getInstance(Locale.getDefault());
	/**
	 * month is 1-based (1 to 12) and year is the full Gregorian year; updateUI re-derives both
	 * from each loaded date.
	 */
	private int month, year;
	private GridCellAdapter adapter;
	private ImageView prevMonth, nextMonth;
	private TextView currentMonth;
	private GridView calendarView;
	private View rootView;
	/**
	 * Set by GridCellAdapter.printMonth and read by updateUI to size the grid container.
	 */
	private int numOfRow;

	/**
	 * Backs listAdapter and is cleared and refilled in place, so notifyDataSetChanged is enough
	 * for the list to see the new rows.
	 */
	private ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
	private CalendarListAdapter listAdapter;

	private DataController dc = DataController.getInstance();

	private SwipeRefreshLayout swipeLayout;

	public static final String DATE_FORMAT = "yyyyMMdd";
	/**
	 * One format serves as the calendarMap key, the grid cell tag and the date string passed to
	 * LoadingTask, e.g. 5 March 2024 is "20240305".
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);
	/**
	 * Both hold midnight dates, so they compare equal to dates parsed from yyyyMMdd cell tags.
	 */
	private static Date todayDate, selectedDate;
	private Map<String, ArrayList<String>> calendarMap = new HashMap<String, ArrayList<String>>();

	private LinearLayout overlay;

	/**
	 * Non-leap lengths indexed from 0 for January; printMonth adds the leap day to February.
	 */
	private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31,
			31, 30, 31, 30, 31 };
	/**
	 * Row 0 is English and row 1 Thai; column 0 is Sunday, matching the grid's Sunday-first
	 * layout.
	 */
	private final String[][] weekdays = { { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" },
		{ "อา.", "จ.", "อ.", "พ.", "พฤ.", "ศ.", "ส." } };
	private final String[][] months = { { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" },
		{ "มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม", "มิถุนายน", "กรกฏาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม" } };

	private static boolean showSelectedDate = true;

	/**
	 * listViewHeight divided by listRowHeightInPx gives how many rows fill the list; e.g. 300 px
	 * over 50 dp at 2 px per dp (100 px) gives 3 rows.
	 */
	private int listViewHeight;
	private final int listRowHeightInDp = 50;
	private int listRowHeightInPx;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.simple_calendar_view, container, false);

		Log.i("IMPACTAPP", "onCreateView");

		prevMonth = (ImageView) rootView.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		currentMonth = (TextView) rootView.findViewById(R.id.currentMonth);

		nextMonth = (ImageView) rootView.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);

		calendarView = (GridView) rootView.findViewById(R.id.calendar);

		overlay = (LinearLayout) rootView.findViewById(R.id.loadingOverlayLayout);

		// The deprecated Date constructor takes years since 1900 and a 0-based month and leaves
		// the time at midnight; e.g. 2024, month 2, day 5 gives 5 March 2024 00:00.
		todayDate = new Date(_calendar.get(Calendar.YEAR) - 1900, _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH));
		// Converts back to a 1-based month and a full year.
		month = todayDate.getMonth() + 1;
		year = todayDate.getYear() + 1900;
		selectedDate = todayDate;

		// Month title: English, otherwise Thai with Buddhist year
		if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			currentMonth.setText(months[0][month - 1] + " " + year);
		}
		else {
			currentMonth.setText(months[1][month - 1] + " " + (year + 543));
		}

		// Bound to the events list, so later changes to events show through this one adapter.
		listAdapter = new CalendarListAdapter(getActivity(), R.layout.calendar_list_row, events);

		//Block all user input touch while fragment is loading
		((LinearLayout) rootView.findViewById(R.id.loadingOverlayLayout)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Consuming every touch keeps taps from reaching the calendar underneath while
					// the overlay is visible.
					return true;
			}
		});

		// Implement Pull To Refresh
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.pulldown_refresh_color_1,
				R.color.pulldown_refresh_color_2,
				R.color.pulldown_refresh_color_3,
				R.color.pulldown_refresh_color_4);

		// Must follow the view lookups above, because refresh() shows the overlay and LoadingTask
		// later uses swipeLayout and rootView.
		refresh();	// The last process to execute

		return rootView;
	}

	@Override
	public void onRefresh() {
		Log.i("IMPACTAPP", "OnRefresh");

		// Stop the refresh indicator and reload after a short delay
		new Handler().postDelayed(new Runnable() {
			// The Handler is created on the UI thread, so this runs there; refresh() reloads from
			// todayDate, so the calendar returns to the current month.
			@Override public void run() {
				swipeLayout.setRefreshing(false);
				refresh();
			}
		}, 2000);
	}

	/**
	 * Loads today's month without clearing the list and with the selected date highlighted.
	 */
	public void refresh() {
		refresh(dateFormatter.format(todayDate), false, true);
	}

	/**
	 * date is a yyyyMMdd string; the two flags travel through AsyncTask as strings and are parsed
	 * back in onPostExecute, which or onCancelled hides the overlay again.
	 */
	public void refresh(String date, boolean clearUi, boolean isShowDate) {
		overlay.setVisibility(View.VISIBLE);

		new LoadingTask().execute(new String[]{ date, Boolean.toString(clearUi), Boolean.toString(isShowDate) });
	}

	private void updateUI(Date date, boolean clearUi, boolean isShowDate) {
		month = date.getMonth() + 1;
		year = date.getYear() + 1900;
		Log.d("IMPACTAPP", "Calendar Instance:= Month: "+ month+ " Year: " + year);

		ImageView prevBtn = (ImageView) rootView.findViewById(R.id.prevMonth);
		// Fields are compared separately; e.g. with today in March 2024, showing March 2024 hides
		// the arrow and showing April 2024 shows it.
		if ( (todayDate.getMonth() + 1) >= month && (todayDate.getYear() + 1900) >= year) {
			prevBtn.setVisibility(View.INVISIBLE);
		}
		else {
			prevBtn.setVisibility(View.VISIBLE);
		}

		TextView txtSun = (TextView) rootView.findViewById(R.id.sunText);
		TextView txtMon = (TextView) rootView.findViewById(R.id.monText);
		TextView txtTue = (TextView) rootView.findViewById(R.id.tueText);
		TextView txtWed = (TextView) rootView.findViewById(R.id.wedText);
		TextView txtThu = (TextView) rootView.findViewById(R.id.thuText);
		TextView txtFri = (TextView) rootView.findViewById(R.id.friText);
		TextView txtSat = (TextView) rootView.findViewById(R.id.satText);

		if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			currentMonth.setText(months[0][month - 1] + " " + year);
			
			txtSun.setText(weekdays[0][0]);
			txtMon.setText(weekdays[0][1]);
			txtTue.setText(weekdays[0][2]);
			txtWed.setText(weekdays[0][3]);
			txtThu.setText(weekdays[0][4]);
			txtFri.setText(weekdays[0][5]);
			txtSat.setText(weekdays[0][6]);
		}
		else {
			currentMonth.setText(months[1][month - 1] + " " + (year + 543));
			
			txtSun.setText(weekdays[1][0]);
			txtMon.setText(weekdays[1][1]);
			txtTue.setText(weekdays[1][2]);
			txtWed.setText(weekdays[1][3]);
			txtThu.setText(weekdays[1][4]);
			txtFri.setText(weekdays[1][5]);
			txtSat.setText(weekdays[1][6]);
		}

		showSelectedDate = isShowDate;

		// Constructing the adapter runs printMonth, which sets numOfRow, so this must come before
		// the height is computed below; a new adapter also starts with no selected cell.
		adapter = new GridCellAdapter(getActivity().getApplicationContext(), R.id.calendar_day_gridcell, month, year);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);

		Drawable sample = ContextCompat.getDrawable(getContext(), R.drawable.calendar_day_n);

		int sampleHeight = sample.getIntrinsicHeight();
		sampleHeight += Utility.convertDpToPx(getActivity(),1);

		// Container height is rows times one cell height plus 1 dp; e.g. 6 rows of a 60 px
		// drawable at 2 px per dp gives 6 × 62 = 372 px.
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, numOfRow * sampleHeight);
		swipeLayout.setLayoutParams(params);

		// With clearUi the list goes empty; listCalendarEventsByDate then refills it with
		// placeholder rows only.
		if (clearUi) { events.clear(); }
		listAdapter.notifyDataSetChanged();
		setListAdapter(listAdapter);
		LinearLayout calendarList = (LinearLayout) rootView.findViewById(R.id.calendarListContainer);

		// getMeasuredHeight is 0 before the first layout pass, in which case no placeholder rows
		// are added.
		listViewHeight = calendarList.getMeasuredHeight();
		listRowHeightInPx = Utility.convertDpToPx(getActivity(), listRowHeightInDp);

	}

	/**
	 * Must run after updateUI, which sets listRowHeightInPx used as a divisor below; onPostExecute
	 * keeps that order.
	 */
	private void listCalendarEventsByDate(Date date, boolean clearUi) {
		Log.d("IMPACTAPP", "list event Date: "+date);
		selectedDate = date;

		events.clear();

		if (!clearUi) {
			// Ids are looked up under the selected date's yyyyMMdd key in the map of the last
			// completed load.
			ArrayList<String> eventIds = calendarMap.get(dateFormatter.format(selectedDate));

			if (eventIds!=null) {
				for (String id : eventIds) {
					events.add((CalendarEvent) dc.getCalendarEventBrief(id));	// Brief event data only
				}
			}
			else {
				events.clear();
			}
		}


		int rowCount = listViewHeight / listRowHeightInPx;
		// Pads with empty events so the list fills its area; e.g. 2 events and a row count of 6
		// gives 4 blank rows.
		while (events.size() < rowCount) {
			events.add(new CalendarEvent());	// Empty placeholder row
		}


		listAdapter.notifyDataSetChanged();
		setListAdapter(listAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Placeholder rows have a blank id, so tapping them does nothing.
		if (Utility.isBlank(events.get(position).getId()))
			return;
		
		Intent o = new Intent(getActivity().getApplicationContext(), EventDetailsActivity.class);
		o.putExtra("INT_ID", events.get(position).getInternalId());
		o.putExtra("ID", events.get(position).getId());
		getActivity().startActivity(o);

		FlurryUtil.logEvent("Open Event from Calendar.");
	}

	@Override
	public void onClick(View view) {
		// Arrows pass no date, so the target day is the last day of the new month, the list is
		// cleared and no selection is highlighted.
		if (view == prevMonth) {
			goPreviousMonth(null, true, false);
		}
		if (view == nextMonth) {
			goNextMonth(null, true, false);
		}
	}

	/**
	 * Steps the month and year fields back before the load, wrapping January to December of the
	 * previous year; e.g. 1/2024 becomes 12/2023.
	 */
	private void goPreviousMonth(Date date, boolean clearCurrListView, boolean showSelectedDate) {
		if (month <= 1) {
			month = 12;
			year--;
		} else {
			month--;
		}

		int day;
		// A tapped grey cell passes its own date, so the day it names is kept in the new month.
		if (date != null) {
			day = date.getDate();
		}
		else {
			// Calendar months are 0-based; day 1 makes getActualMaximum report the target month's
			// length, e.g. 29 for February 2024.
			_calendar.set(year, month -1, 1);
			day = _calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		Log.d(tag, "Setting Prev Month in GridCellAdapter: " + "Day: " + day + " Month: " + month + " Year: " + year);

		// Rebuilds a midnight date and formats it; e.g. 12/2023 with day 31 loads "20231231".
		refresh(dateFormatter.format(new Date(year - 1900, month -1, day)), clearCurrListView, showSelectedDate);
	}

	/**
	 * December (month > 11) wraps to January of the next year; e.g. 12/2024 with no date loads
	 * "20250131".
	 */
	private void goNextMonth(Date date, boolean clearCurrListView, boolean showSelectedDate) {
		if (month > 11) {
			month = 1;
			year++;
		} else {
			month++;
		}

		int day;
		if (date != null) {
			day = date.getDate();
		}
		else {
			_calendar.set(year, month -1, 1);
			day = _calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}


		Log.d(tag, "Setting Next Month in GridCellAdapter: " + "Day: " + day + " Month: " + month + " Year: " + year);

		refresh(dateFormatter.format(new Date(year - 1900, month -1, day)), clearCurrListView, showSelectedDate);
	}

	@Override
	public void onDestroy() {
		Log.i("IMPACTAPP", "Destroying View ...");
		super.onDestroy();
	}

	/**
	 * Builds one "dd-COLOR-MM-yyyy" string per cell of a Sunday-first 7-column grid: GREY for
	 * neighbouring-month days, WHITE for the shown month and BLUE for today. getView turns each
	 * string into a button tagged yyyyMMdd, and onClick moves the highlight and lists or reloads
	 * events.
	 */
	public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {
		private static final String tag = "GridCellAdapter";
		private static final int DAY_OFFSET = 1;

		private final Context _context;
		private final List<String> list;
		private int daysInMonth;
		private int currentDayOfMonth;
		private int currentWeekDay;
		private Button gridcell;
		private ImageView calendar_marker;

		/**
		 * selectedButton is the cell currently drawn as selected; previousSelection is the cell
		 * from the last click, so its look can be reset on the next one.
		 */
		private Button selectedButton;
		private Button previousSelection = null;

		/**
		 * month is 1-based; today's day of month and weekday come from a fresh Calendar before
		 * printMonth fills the cell list.
		 */
		public GridCellAdapter(Context context, int textViewResourceId, int month, int year) {
			this._context = context;
			this.list = new ArrayList<String>();

			previousSelection = null;

			Calendar calendar = Calendar.getInstance();
			setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));

			printMonth(month, year);
		}

		private String getMonthAsString(int i) {
			// Treats i as a 1-based month with 0 wrapping to December; e.g. 1 gives "January" and
			// 0 gives "December".
			if (i == 0)
				i = 11;
			else
				i -= 1;
			return months[0][i];
		}

		private String getWeekDayAsString(int i) {
			// Treats i as Calendar.DAY_OF_WEEK (1 is Sunday) with 0 wrapping to Saturday; e.g. 1
			// gives "Sun".
			if (i == 0)
				i = 6;
			else
				i -= 1;
			return weekdays[0][i];
		}

		private int getNumberOfDaysOfMonth(int i) {
			// Same 1-based mapping as getMonthAsString, giving the non-leap length; e.g. 2 gives
			// 28.
			if (i == 0)
				i = 11;
			else
				i -= 1;
			return daysOfMonth[i];
		}

		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		private void printMonth(int mm, int yy) {
			// Number of days in month 'mm'
			daysInMonth = getNumberOfDaysOfMonth(mm);
			int prevMonth, nextMonth, prevYear, nextYear, prevMonthDays;

			GregorianCalendar gcal = new GregorianCalendar(yy, mm - 1, 1); // First day of month 'mm' of year 'yy'

			// Works out the neighbouring months and years; only December rolls the next year
			// forward and only January rolls the previous year back.
			if (mm == 12) {
				prevMonth = mm - 1;
				prevYear = yy;
				nextMonth = 1;

				prevMonthDays = getNumberOfDaysOfMonth(prevMonth);

				nextYear = yy + 1;
			} else if (mm == 1) {
				prevMonth = 12;
				prevYear = yy - 1;
				nextMonth = 2;
				nextYear = yy;

				prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
			} else {
				prevMonth = mm - 1;
				prevYear = yy;
				nextMonth = mm + 1;
				nextYear = yy;
				prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
			}

			// DAY_OF_WEEK runs 1 to 7 from Sunday; e.g. 1 March 2024 is a Friday (6), giving 5
			// leading cells.
			int currentWeekday = gcal.get(Calendar.DAY_OF_WEEK) - 1;

			// Weekday of the 1st of the month: 0 for Sunday, 1 for Monday, ...
			int trailingSpaces = currentWeekday;

			// The leap test uses the shown year; e.g. February 2024 gets 29 days.
			if (gcal.isLeapYear(gcal.get(Calendar.YEAR)) && mm == 2) {
				++daysInMonth;
			}
			// The same for a leap February shown before March.
			if (gcal.isLeapYear(prevYear) && prevMonth == 2) {
				++prevMonthDays;
			}

			// Days of the previous month shown before the 1st
			for (int i=0; i < trailingSpaces; i++) {
				// Counts up to the previous month's last day; e.g. 29 days and 5 leading cells
				// give 25, 26, 27, 28, 29.
				int prevTempDay = i + 1 + prevMonthDays - trailingSpaces;	// Day of the previous month
				String prevTempDayStr = String.format("%02d", prevTempDay);
				String prevTempMonthStr = String.format("%02d", prevMonth);

				// e.g. "25-GREY-02-2024".
				list.add(prevTempDayStr+"-GREY-"+prevTempMonthStr+"-"+prevYear);
			}

			// Current Month Days
			for (int i = 1; i <= daysInMonth; i++) {
				// The cell whose day, month and year equal today's gets the BLUE color key.
				if (i == getCurrentDayOfMonth() && mm == Calendar.getInstance().get(Calendar.MONTH)+1
						&& yy == Calendar.getInstance().get(Calendar.YEAR)) {
					String iStr = String.format("%02d", i);
					String mmStr = String.format("%02d", mm);
					list.add(iStr+"-BLUE-"+mmStr+"-"+yy);
				}
				else {
					String iStr = String.format("%02d", i);
					String mmStr = String.format("%02d", mm);
					list.add(iStr+"-WHITE-"+mmStr+"-"+yy);
				}
			}

			// Days of the next month filling up the last row
			for (int i=0; i < list.size() % 7; i++) {
				// The bound is re-read as the list grows, so padding stops when the size reaches a
				// multiple of 7; e.g. March 2024 has 5 + 31 = 36 cells and gains 6, ending at 42.
				int nextTempDay = i + 1;
				String nextTempDayStr = String.format("%02d", nextTempDay);
				String nextTempMonthStr = String.format("%02d", nextMonth);
				list.add(nextTempDayStr+"-GREY-"+nextTempMonthStr+"-"+nextYear);
			}

			// e.g. 42 cells give 6 rows.
			numOfRow = (list.size() / 7);
		}

		private boolean isSelectedDateInTheMonth(Date date, String mm, String yy) {
			// mm and yy are the zero-padded strings taken from a cell entry.
			int _mm = Integer.parseInt(mm);
			int _yy = Integer.parseInt(yy);
			return ( (date.getMonth()+1)==(_mm) && (date.getYear()+1900)==(_yy) );
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so every property set below is set again on each call.
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.calendar_day_gridcell, parent, false);
			}

			// Get a reference to the Day gridcell
			gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
			gridcell.setOnClickListener(this);

			// Entry format: day-COLOR-month-year
			String[] _data =  list.get(position).split("-");

			String day = _data[0];
			String mm = _data[2];
			String yy = _data[3];
			// Parsing drops the leading zero, so "05" shows as 5.
			gridcell.setText(String.valueOf(Integer.parseInt(day)));
			// Tag holds the date as yyyyMMdd
			gridcell.setTag(yy+mm+day);

			if (_data[1].equals("GREY")) {
				gridcell.setTextColor(Color.LTGRAY);
			}

			if (_data[1].equals("WHITE")) {
				gridcell.setTextColor(getResources().getColor(R.color.content_color));
			}
			if (_data[1].equals("BLUE")) {
				gridcell.setTextColor(Color.WHITE);
				gridcell.setBackgroundResource(R.drawable.calendar_today_cell);
			}


			// Falls back to the current time if the tag does not parse.
			Date cd = new Date(System.currentTimeMillis());

			// Indicate which date already has an event.
			try {
				cd = dateFormatter.parse(yy+mm+day);
			}
			catch (Exception ex) {
				Log.e("", ex.getMessage());
			}

			// Replaces any colour-based background; a past date that has events keeps whatever
			// background it already had.
			if (calendarMap.get(yy+mm+day)==null) {
				gridcell.setBackgroundResource(R.drawable.calendar_button_selector);
			}
			else {
				if (!cd.before(todayDate)) {
					gridcell.setBackgroundResource(R.drawable.calendar_mark_n);
				}
			}


			// Highlight today on first display, otherwise the selected date
			if (showSelectedDate) {
				// Highlights today only while no cell is selected yet in this adapter, the
				// selected date lies in this cell's month and equals today; the matched cell
				// becomes selectedButton, so onClick can reset it later.
				if (selectedButton==null
						&& gridcell.getTag().equals(dateFormatter.format(todayDate))
						&& isSelectedDateInTheMonth(selectedDate, mm, yy)
						&& todayDate.compareTo(selectedDate)==0) {
					selectedButton = gridcell;

					gridcell.setTextColor(Color.WHITE);
					gridcell.setBackgroundResource(R.drawable.calendar_today_h);
				}
				else {
					if (gridcell.getTag().equals(dateFormatter.format(selectedDate))) {
						selectedButton = gridcell;

						gridcell.setTextColor(Color.WHITE);
						gridcell.setBackgroundResource(R.drawable.calendar_day_h);
					}
				}
			}

			// Runs even when showSelectedDate is false, so today's cell always ends with a
			// today-specific background.
			if (gridcell.getTag().equals(dateFormatter.format(todayDate))) {
				if ((gridcell.getTag().equals(dateFormatter.format(selectedDate)))) {
					gridcell.setBackgroundResource(R.drawable.calendar_today_h);
				}
				else {
					gridcell.setBackgroundResource(R.drawable.calendar_mark_h);
				}
			}

			return row;
		}

		@Override
		public void onClick(View view) {
			Date _currentSelectedDate = new Date(System.currentTimeMillis());

			try {
				_currentSelectedDate = dateFormatter.parse(view.getTag().toString());
				Log.d(tag, "Curr Selected Date: "+_currentSelectedDate);

				// Automatically go to Next/Prev Month if user choose
				// the date in other month.
				int currentKey = _currentSelectedDate.getYear()*100 + _currentSelectedDate.getMonth();
				int selectedKey = selectedDate.getYear()*100 + selectedDate.getMonth();

				// Update if the selected date change to new one.
				selectedDate = dateFormatter.parse(view.getTag().toString());

				if (currentKey < selectedKey) {
					// Keeps the list and shows the selection; the reload re-lists events for the
					// tapped date once LoadingTask finishes.
					goPreviousMonth(selectedDate, false, true);
				}
				else if (currentKey > selectedKey) {
					goNextMonth(selectedDate, false, true);
				}
			}
			catch (ParseException ex) {
				Log.e("", ex.getMessage());
			}

			String todayDateStr = dateFormatter.format(todayDate);
			String selectedDateStr = (String) view.getTag();

			if (selectedButton!=null) {
				// Restores the old highlighted cell: today gets its marker, a date with events
				// gets the event marker, and any other date gets the plain background.
				if (selectedButton.getTag().equals(todayDateStr)) {
					selectedButton.setTextColor(Color.WHITE);
					selectedButton.setBackgroundResource(R.drawable.calendar_mark_h);
				}
				else {
					if ( calendarMap.get(selectedButton.getTag()) == null ) {
						selectedButton.setTextColor(getResources().getColor(R.color.content_color));

						// Change to the original date marker
						selectedButton.setBackgroundResource(R.drawable.calendar_day_n);
					}
					else {
						selectedButton.setTextColor(getResources().getColor(R.color.content_color));

						// Change to the original date marker
						selectedButton.setBackgroundResource(R.drawable.calendar_mark_n);
					}
				}

				// Unlike the cell above, this one gets the event marker only if it has events and
				// lies after today.
				if (previousSelection!=null) {
					ArrayList<String> eventIds = calendarMap.get(previousSelection.getTag());

					if (previousSelection.getTag().equals(todayDateStr)) {
						previousSelection.setTextColor(Color.WHITE);
						previousSelection.setBackgroundResource(R.drawable.calendar_mark_h);
					}
					else {
						Date d2 = null;
						try {
							d2 = dateFormatter.parse(previousSelection.getTag().toString());
						}
						catch (ParseException e) {
							e.printStackTrace();
						}

						if (eventIds!=null && d2.after(todayDate)) {
							previousSelection.setTextColor(getResources().getColor(R.color.content_color));

							// Change the date marker back to its original background
							previousSelection.setBackgroundResource(R.drawable.calendar_mark_n);
						}
						else {
							previousSelection.setTextColor(getResources().getColor(R.color.content_color));
							previousSelection.setBackgroundResource(R.drawable.calendar_day_n);
						}
					}
				}
			}

			// Select the current date
			selectedButton = (Button) view;


			// selectedDateStr is the clicked view's own tag, so every cell other than today takes
			// the second branch.
			if (selectedButton.getTag().equals(todayDateStr)) {
				selectedButton.setTextColor(Color.WHITE);
				selectedButton.setBackgroundResource(R.drawable.calendar_today_h);
			}
			else
			if (selectedButton.getTag().equals(selectedDateStr)) {
				selectedButton.setTextColor(Color.WHITE);

				// Change the clicked button into selected state
				selectedButton.setBackgroundResource(R.drawable.calendar_day_h);
			}


			selectedButton.invalidate();
			// Remembered so the next click can reset this cell's look.
			previousSelection = selectedButton;

			// Past dates show only placeholder rows
			if (todayDate.after(_currentSelectedDate)) {
				events.clear();
				Log.d(tag, "listCalendarEventsByDate events.size() : "+events.size());

				// Same padding as listCalendarEventsByDate, so a past date shows a list of blank
				// rows.
				int rowCount = listViewHeight / listRowHeightInPx;
				while (events.size() < rowCount) {
					events.add(new CalendarEvent());	// Empty placeholder row
				}

				Log.d(tag, "listCalendarEventsByDate events.size() : "+events.size());

				listAdapter.notifyDataSetChanged();
				setListAdapter(listAdapter);

			}
			else {
				// For a date in another month this uses the map still loaded; the reload started
				// above lists the date again when its data arrives.
				listCalendarEventsByDate(selectedDate, false);
			}
		}


		public int getCurrentDayOfMonth() {
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) {
			this.currentDayOfMonth = currentDayOfMonth;
		}

		public void setCurrentWeekDay(int currentWeekDay) {
			this.currentWeekDay = currentWeekDay;
		}

		public int getCurrentWeekDay() {
			return currentWeekDay;
		}

		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Takes the yyyyMMdd date, the clearUi flag and the isShowDate flag as strings, replaces
	 * calendarMap in the background and passes the three strings through unchanged to
	 * onPostExecute.
	 */
	private class LoadingTask extends AsyncTask<String, Void, String[]>
	{
		@Override
		protected String[] doInBackground(String... params)
		{
			// Holds the whole yyyyMMdd string given to refresh, not just a month.
			String month = params[0];

			try {
				Log.i("IMPACTAPP", "Loading from DataController: " + month);

				calendarMap = dc.getCalendarEvents(month);
			}
			catch (Exception ex) {
				Log.e(getClass().getName(), (ex.getMessage()==null?"":ex.getMessage()));
				// A cancelled task gets onCancelled instead of onPostExecute, so the grid and list
				// keep their previous state.
				cancel(false);
			}

			return new String[]{ month, params[1], params[2] };
		}

		@Override
		protected void onCancelled(String[] results) {
			// A failed load only lifts the overlay, so the screen can be used and refreshed.
			if (getActivity() != null) {
				overlay.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(String[] results) {
			// The fragment may have been detached while loading, so its views are left alone.
			if (getActivity()==null) {
				return;
			}

			try {
				Date d = dateFormatter.parse(results[0]);

				// updateUI must run first: it builds the grid and sets the list measurements that
				// listCalendarEventsByDate divides by.
				updateUI(d, Boolean.parseBoolean(results[1]), Boolean.parseBoolean(results[2]));
				listCalendarEventsByDate(d, Boolean.parseBoolean(results[1]));

				((LinearLayout) rootView.findViewById(R.id.loadingOverlayLayout)).setVisibility(View.GONE);
			}
			catch (Exception ex) {
				// If parsing or updating throws, the overlay line above is skipped and the overlay
				// stays visible.
				Log.e("IMPACTAPP", ex.getMessage());
			}
		}
	}
}
