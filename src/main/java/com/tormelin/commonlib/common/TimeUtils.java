package com.tormelin.commonlib.common;

import java.util.Calendar;

/**
 * Checks on server UTC timestamps. Values below 10^12 are taken as seconds, larger ones as
 * milliseconds.
 */
public class TimeUtils {

    private static long toMillis(long timestamp) {
        return timestamp < 1_000_000_000_000L ? timestamp * 1000L : timestamp;
    }

    /** True when the time has passed. */
    public static boolean isExpired(long timestamp) {
        return toMillis(timestamp) <= System.currentTimeMillis();
    }

    /** True for a time still to come. */
    public static boolean isValidTime(long timestamp) {
        return timestamp > 0 && !isExpired(timestamp);
    }

    public static boolean isToday(long timestamp) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(toMillis(timestamp));
        Calendar now = Calendar.getInstance();
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
