/*
 * Converts between date-time strings, Date objects and epoch milliseconds. formatDateString and
 * formatMillis both end in PrettyDateFormat with the same two patterns, while the parse helpers
 * return 0 for empty or unparseable input and log parse errors through DebugLog.
 */
package com.tormelin.reader.utils;

import android.text.TextUtils;

import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DateUtil;
import com.tormelin.reader.base.PrettyDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import reader.changdu.com.reader.R;

public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * One shared formatter in the default time zone and locale, used by formatDateString.
     */
    public final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            DATE_TIME_PATTERN);

    /**
     * Same calendar day in the default time zone: both the year and the day-of-year of time must
     * equal the current ones.
     */
    public static boolean isToday(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        Calendar today = Calendar.getInstance();
        today.setTime(time);
        return today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 0;
    }

    /**
     *
     * @param millis  time in millis.
     */
    public static String formatMillis(long millis) {
        // Uses the same two patterns as formatDateString; which one applies is decided inside
        // PrettyDateFormat.
        PrettyDateFormat pdf = new PrettyDateFormat("## HH:mm", "MM-dd HH:mm");
        return pdf.format(new Date(millis));
    }

    /**
     *
     * @param datetime   format(yyyy-MM-dd HH:mm:ss)
     */
    public static String formatDateString(String datetime) {
        if (TextUtils.isEmpty(datetime))
            return "";

        // A resource flag decides whether the string is first rewritten by
        // DateUtil.convertDateString before it is parsed with DATE_TIME_PATTERN.
        if (ResourceUtil.getBoolean(R.bool.format_date_str)) {
            datetime = DateUtil.convertDateString(datetime);
        }

        String formatted = "";
        SimpleDateFormat sdf = DATE_TIME_FORMAT;
        try {
            Date date = sdf.parse(datetime);
            if (date != null) {
                PrettyDateFormat pdf = new PrettyDateFormat("## HH:mm", "MM-dd HH:mm");
                formatted = pdf.format(date);
            }
        } catch (ParseException e) {
            DebugLog.error(e);
        }
        // Empty input, a parse failure or a null parse result all give an empty string.
        return formatted;
    }

    public static long parseMillis(String strTime, String format) {
        // Empty, null and unparseable input all return 0.
        long result = 0;
        try {
            if (!TextUtils.isEmpty(strTime)) {
                // A new formatter is built on each call from the given pattern, using the default
                // locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                if (sdf.parse(strTime) != null) {
                    result = sdf.parse(strTime).getTime();
                }
            }
        } catch (ParseException e) {
            DebugLog.error(e);
        }
        return result;
    }

    /**
     * Same as parseMillis, but parses with the caller's formatter directly instead of building
     * one.
     */
    public static long parseMillisWith(String strTime, SimpleDateFormat format) {
        long result = 0;
        try {
            if (!TextUtils.isEmpty(strTime)) {
                if (format.parse(strTime) != null) {
                    result = format.parse(strTime).getTime();
                }
            }
        } catch (ParseException e) {
            DebugLog.error(e);
        }
        return result;
    }
}
