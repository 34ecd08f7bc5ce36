/*
 * Posts a custom push through NotifyCustomContentViewHelper.INSTANCE and checks the intent behind
 * the notification's tap. The test then starts GuideActivity with that intent and expects
 * AppSettings to hold the push action. A second test denies POST_NOTIFICATIONS and expects nothing
 * to be posted.
 */
package com.tormelin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.fenberen.push.base.CustomViewData;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.reader.activity.GuideActivity;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A custom push notification, and its tap handing the push to GuideActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotifyCustomContentViewHelperTest {
    /**
     * Payload fields map to tap extras: title to push_title, msg to push_text, act to nd_action
     * and sensorsdata to sensorsdata.
     */
    private static final String PAYLOAD = "{\"title\":\"New chapter\",\"msg\":\"Chapter 9 is out\",\"push_style\":1,"
            + "\"act\":\"ndaction:readonline(bookid=42)\",\"sensorsdata\":\"sd1\"}";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void pushPostsANotificationWhoseTapStoresThePushActionInGuide() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(NotifyCustomContentViewHelper.INSTANCE.push(new CustomViewData(PAYLOAD)));
        // The notification is posted asynchronously, so the test waits up to 5 seconds for exactly
        // one.
        assertTrue(Main.idleUntil(() -> shadowOf(notifications).size() == 1, 5000));

        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        // contentIntent is a PendingIntent; its shadow returns the Intent it wraps, which is the
        // one a tap would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GuideActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("ndaction:readonline(bookid=42)", tap.getStringExtra("nd_action"));
        assertEquals("New chapter", tap.getStringExtra("push_title"));
        assertEquals("Chapter 9 is out", tap.getStringExtra("push_text"));
        assertEquals("sd1", tap.getStringExtra("sensorsdata"));

        // setup runs GuideActivity through create, start and resume with the tap intent, and that
        // is where the action is expected to be stored.
        Robolectric.buildActivity(GuideActivity.class, tap).setup();
        assertEquals("ndaction:readonline(bookid=42)", AppSettings.getInstance().getPushNdAction());
    }

    @Test
    public void withoutNotificationPermissionNothingIsPosted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotifyCustomContentViewHelper.INSTANCE.push(new CustomViewData(PAYLOAD));
        // Gives posting 1 second; the return value is ignored because the assertion below requires
        // that nothing appeared.
        Main.idleUntil(() -> shadowOf(notifications).size() > 0, 1000);
        assertEquals(0, shadowOf(notifications).size());
    }
}
