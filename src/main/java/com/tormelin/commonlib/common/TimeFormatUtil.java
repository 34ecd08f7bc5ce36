package com.tormelin.commonlib.common;

import com.tormelin.commonlib.utils.DateUtil;

public class TimeFormatUtil {

    /** Server date-time shown with date and time, in the device's locale. */
    public static String formatDateTime(String dateTime) {
        return DateUtil.formatDate(dateTime, true);
    }
}
