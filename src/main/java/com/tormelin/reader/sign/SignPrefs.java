package com.tormelin.reader.sign;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.tormelin.reader.ApplicationReader;

/**
 * The daily sign-in reminder settings. The server says whether reminders are offered
 * (push open) and at what time ("HH:mm"); the user turns them on in the notification settings
 * (sign push open). The last sign-in and the last reminder are kept per user.
 */
public class SignPrefs {
    private static final String NAME = "sign_prefs";
    private static final String KEY_PUSH_OPEN = "push_open";
    private static final String KEY_SIGN_PUSH_OPEN = "sign_push_open";
    private static final String KEY_PUSH_TIME = "push_time";
    private static final String KEY_SIGN_TIME = "sign_time_";
    private static final String KEY_NOTIFY_TIME = "notify_time_";

    private static SharedPreferences prefs() {
        return ApplicationReader.appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPushOpen() {
        return prefs().getBoolean(KEY_PUSH_OPEN, false);
    }

    public static void setPushOpen(boolean open) {
        prefs().edit().putBoolean(KEY_PUSH_OPEN, open).apply();
    }

    public static boolean isSignPushOpen() {
        return prefs().getBoolean(KEY_SIGN_PUSH_OPEN, false);
    }

    public static void setSignPushOpen(boolean open) {
        prefs().edit().putBoolean(KEY_SIGN_PUSH_OPEN, open).apply();
    }

    /** Reminders are shown only when the server offers them and the user turned them on. */
    public static boolean isSignNotifyOpen() {
        return isPushOpen() && isSignPushOpen();
    }

    public static String getPushTime() {
        return prefs().getString(KEY_PUSH_TIME, "");
    }

    public static void setPushTime(String time) {
        prefs().edit().putString(KEY_PUSH_TIME, time).apply();
    }

    /** The reminder time, "HH:mm"; empty for the default hour. */
    public static String getSignNotifyTime() {
        return getPushTime();
    }

    public static void saveSignTime(long userId, long time) {
        prefs().edit().putLong(KEY_SIGN_TIME + userId, time).apply();
    }

    public static void saveNotifyTime(long userId, long time) {
        prefs().edit().putLong(KEY_NOTIFY_TIME + userId, time).apply();
    }

    /** True when the user has neither signed in nor been reminded today. */
    public static boolean canNotify(long userId) {
        return !DateUtils.isToday(prefs().getLong(KEY_SIGN_TIME + userId, 0))
                && !DateUtils.isToday(prefs().getLong(KEY_NOTIFY_TIME + userId, 0));
    }
}
