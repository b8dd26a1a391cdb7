package com.mobile.promkitti.impactapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    private static final String EVENT_DATE_TIME_FORMAT = "yyyyMMddHH:mm";

    private DateUtil() {
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Reads an event's date and time as the backend gives them, joined with no separator: for
     * example "20240101" and "10:00" as "2024010110:00".
     */
    public static Date convertEventDateTimeToString(String dateTime) throws ParseException {
        return new SimpleDateFormat(EVENT_DATE_TIME_FORMAT).parse(dateTime);
    }
}
