package com.tormelin.reader.base;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time with one pattern for today and another for other days; "##" in the today
 * pattern stands for no day at all (e.g. "## HH:mm" gives "09:30" for today).
 */
public class PrettyDateFormat {
    private final String todayPattern;
    private final String otherPattern;

    public PrettyDateFormat(String todayPattern, String otherPattern) {
        this.todayPattern = todayPattern;
        this.otherPattern = otherPattern;
    }

    public String format(Date date) {
        if (DateUtils.isToday(date.getTime())) {
            return new SimpleDateFormat(todayPattern.replace("##", ""), Locale.getDefault()).format(date).trim();
        }
        return new SimpleDateFormat(otherPattern, Locale.getDefault()).format(date);
    }
}
