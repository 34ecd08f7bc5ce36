/*
 * Arms and disarms a once-a-day wake-up alarm that broadcasts SIGN_ACTION to this app's own
 * package, carrying EXTRA_SIGN_FLAG. scheduleSignAlarm always calls cancelSignAlarm first, so a
 * repeat call replaces the old alarm. It then stops if SignPrefs reports the switch off. Otherwise
 * the first trigger is today's time from getNotifyTimeMillis, which falls back to
 * DEFAULT_NOTIFY_HOUR. Cancelling also removes any notification posted under NOTIFICATION_ID.
 */
package com.tormelin.reader.sign;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.reader.ApplicationReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SignNotificationHelper {
    public static final String SIGN_ACTION = "com.jr.cdxs.frreader.home.SignNotificationReceiver";
    public static final int HOURS_PER_DAY = 24;
    public static final int NOTIFICATION_ID = 6666;
    public static final String EXTRA_SIGN_FLAG = "push_sign_notification_flag";
    public static final int FLAG_SCHEDULE = 1;
    public static final int FLAG_CANCEL = 0;

    public static final int DEFAULT_NOTIFY_HOUR = 8;

    /**
     * The intent is built to equal the scheduled one: same action, package and request code 0.
     * Extras are not compared when PendingIntents are matched, so the FLAG_CANCEL extra still lets
     * AlarmManager.cancel find the alarm.
     */
    public static void cancelSignAlarm() {
        Intent intent = new Intent(SIGN_ACTION);
        intent.setPackage(ApplicationReader.appContext.getPackageName());
        intent.putExtra(EXTRA_SIGN_FLAG, FLAG_CANCEL);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationReader.appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) ApplicationReader.appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        SignNotificationHelper.cancelSignNotification();
    }


    /**
     * 获得签到通知时间
     *
     * @return 时间戳
     */
    private static long getNotifyTimeMillis() {
        String time = SignPrefs.getSignNotifyTime();
        // The stored value is parsed as "HH:mm". For example "21:30" gives today at 21:30:00.000.
        // An empty value, or one that fails to parse, falls through to 08:00 today.
        if (!TextUtils.isEmpty(time)) {
            Calendar calendar = Calendar.getInstance();
            DateFormat format = new SimpleDateFormat("HH:mm");
            try {
                Date date = format.parse(time);
                calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
                calendar.set(Calendar.MINUTE, date.getMinutes());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                return calendar.getTimeInMillis();
            } catch (ParseException e) {
                LogUtils.logException(e);
            }
        }
        return getHourTimeMillis(DEFAULT_NOTIFY_HOUR);
    }

    /**
     * 获取当天的某个小时的时间戳
     *
     * @param hour 小时 0-24
     * @return 时间戳
     */
    private static long getHourTimeMillis(int hour) {
        // For hour 8 this returns today at 08:00:00.000 in the default time zone. The day is never
        // advanced.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public static void cancelSignNotification() {
        NotificationManager notificationManager = (NotificationManager) ApplicationReader.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static void scheduleSignAlarm() {
        // Cancelling before the switch check means turning the switch off also clears the earlier
        // alarm and notification.
        cancelSignAlarm();

        if(!SignPrefs.isSignNotifyOpen()){//开关关着的,不显示通知
            return;
        }

        Intent intent = new Intent(SIGN_ACTION);
        intent.setPackage(ApplicationReader.appContext.getPackageName());
        intent.putExtra(EXTRA_SIGN_FLAG, FLAG_SCHEDULE);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationReader.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) ApplicationReader.appContext.getSystemService(Context.ALARM_SERVICE);
        try {
            // The alarm repeats every 86,400,000 ms (24 × 60 × 60 × 1000, one day), starting from
            // today's time even if it has already passed. Any failure from the alarm service is
            // only logged.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getNotifyTimeMillis(), 86400000L, pendingIntent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
