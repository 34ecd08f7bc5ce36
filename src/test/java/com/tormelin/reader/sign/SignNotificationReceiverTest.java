/*
 * Checks the sign-in reminder: SignNotificationHelper.scheduleSignAlarm sets a daily alarm at the
 * saved push time, and firing that alarm posts a notification that opens GuideActivity with the
 * configured action. A broadcast without the schedule flag, or sent after the user has signed in
 * today, posts nothing, and the alarm is not set when the reminder switch is off. setUp turns both
 * push switches on and sets an unsigned user 77, the state in which a reminder is expected.
 */
package com.tormelin.reader.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.reader.activity.GuideActivity;
import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SignNotificationReceiverTest {
    /**
     * The Robolectric application that receives the test's broadcasts and system-service lookups.
     */
    private Application app;
    /**
     * The shadow of this manager is read to see whether the reminder notification was posted.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // DateUtils.isToday reads Robolectric's clock, which starts at 1970: bring it to today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both the general push switch and the sign reminder switch start on; the last test turns
        // the second one off.
        SignPrefs.setPushOpen(true);
        SignPrefs.setSignPushOpen(true);
        UserInfoData user = new UserInfoData();
        // User 77 has not signed in, so a reminder is expected; the second test flips signIn.
        user.userId = 77;
        user.signIn = false;
        UserManager.getInstance().setUser(user);
    }

    @After
    public void tearDown() {
        // Clears the user so the next test starts without one.
        UserManager.getInstance().setUser(null);
    }

    @Test
    public void alarmAtThePushTimeFiresTheReminderThatOpensGuideWithItsAction() throws Exception {
        SignPrefs.setPushTime("21:30");
        // The configured default action should be carried by the notification's content intent as
        // its nd_action extra.
        AppConfigHolder.getInstance().getConfig().localPushDefaultAction = "ndaction:towelfarecenter()";
        SignNotificationHelper.scheduleSignAlarm();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns null when nothing is scheduled, which the last test
        // relies on.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The push time "21:30" becomes 21 and 30 in the local calendar of the trigger time.
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm repeats with an interval of one day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent stands in for the alarm going off.
        alarm.operation.send();
        assertTrue(Main.idleUntil(() -> shadowOf(notifications).getNotification(SignNotificationHelper.NOTIFICATION_ID) != null, 10000));
        ShadowPendingIntent open = shadowOf(shadowOf(notifications)
                .getNotification(SignNotificationHelper.NOTIFICATION_ID).contentIntent);
        Intent intent = open.getSavedIntent();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        // Only the part up to the opening parenthesis is checked, so whatever is put inside the
        // parentheses does not matter.
        assertTrue(intent.getStringExtra("nd_action").startsWith("ndaction:towelfarecenter("));
        // Once the reminder has fired, canNotify turns false for user 77.
        assertFalse(SignPrefs.canNotify(77));
    }

    @Test
    public void noReminderWhenSignedTodayOrForACancelIntent() throws Exception {
        // This broadcast has no EXTRA_SIGN_FLAG, and no notification may follow it.
        Intent cancel = new Intent(SignNotificationHelper.SIGN_ACTION).setPackage(app.getPackageName());
        app.sendBroadcast(cancel);
        Main.idleUntil(() -> false, 500);
        assertNull(shadowOf(notifications).getNotification(SignNotificationHelper.NOTIFICATION_ID));

        // With FLAG_SCHEDULE set but the user already signed in, still no notification may be
        // posted.
        UserManager.getInstance().getUserInfo().signIn = true;
        app.sendBroadcast(new Intent(cancel).putExtra(SignNotificationHelper.EXTRA_SIGN_FLAG, SignNotificationHelper.FLAG_SCHEDULE));
        Main.idleUntil(() -> false, 500);
        assertNull(shadowOf(notifications).getNotification(SignNotificationHelper.NOTIFICATION_ID));
    }

    @Test
    public void switchedOffReminderLeavesNoAlarm() {
        // With the sign reminder switched off, scheduling must leave the alarm manager empty.
        SignPrefs.setSignPushOpen(false);
        SignNotificationHelper.scheduleSignAlarm();
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }
}
