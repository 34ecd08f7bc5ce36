package com.tormelin.reader.welfare;

import com.tormelin.reader.sign.SignNotificationHelper;

/** Sets up the welfare side at process start: the daily sign-in reminder alarm. */
public class WelfareInit {

    public static void init() {
        SignNotificationHelper.scheduleSignAlarm();
    }
}
