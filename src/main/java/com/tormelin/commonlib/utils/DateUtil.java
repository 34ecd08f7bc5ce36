package com.tormelin.commonlib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for the server's date strings.
 */
public class DateUtil {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE, Locale.getDefault()).format(date);
    }

    /**
     * Shortens a server date-time ("yyyy-MM-dd HH:mm:ss" or "yyyy/MM/dd ...") to its date, or to
     * date and time when withTime is set. A string that does not parse is returned unchanged.
     */
    public static String formatDate(String dateTime, boolean withTime) {
        if (dateTime == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).parse(convertDateString(dateTime));
            return new SimpleDateFormat(withTime ? DATE_TIME : DATE, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }

    public static String formatExpireDate(String dateTime, boolean withTime) {
        return formatDate(dateTime, withTime);
    }

    /**
     * Brings a server date string into the form yyyy-MM-dd HH:mm:ss: slashes and a "T" separator
     * are replaced, and a missing time becomes 00:00:00.
     */
    public static String convertDateString(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String s = dateTime.trim().replace('/', '-').replace('T', ' ');
        if (s.length() == DATE.length()) {
            s += " 00:00:00";
        }
        return s;
    }
}
