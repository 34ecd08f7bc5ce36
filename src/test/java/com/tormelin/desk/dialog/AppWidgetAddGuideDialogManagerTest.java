/*
 * Tests the widget-add guide that ChangduAppWidgetManager shows when WelfareSignManager notifies
 * its listeners of a check-in. setUp enables pin requests, injects the manager into AppWidgetApi,
 * writes and loads a cached user config allowing one guide a day, and opens a FragmentActivity to
 * host the dialog. The test shows the guide, taps add, waits for it to close, and checks that a
 * second check-in the same day shows nothing.
 */
package com.tormelin.desk.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.desk.ChangduAppWidgetManager;
import com.tormelin.desk.appwidget.AppWidgetApi;
import com.tormelin.net.Md5Util;
import com.tormelin.reader.activity.ViewPictureActivity;
import com.tormelin.testing.Main;
import com.tormelin.welfare2.WelfareSignManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import reader.changdu.com.reader.R;
import request.RequestBuilder;
import request.RequestCodes;
import userconfig.UserConfigManager;

/** The "add widget" guide offered after a sign-in (WelfareSignManager -> ChangduAppWidgetManager). */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetAddGuideDialogManagerTest {
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Pin requests are declared supported, so the guide's add action has a pin request to
        // make.
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        Field cached = AppWidgetApi.class.getDeclaredField("appWidgetManager");
        cached.setAccessible(true);
        cached.set(AppWidgetApi.INSTANCE, manager);

        // The user config saved by the last refresh: the guide may show once a day after a check-in.
        String url = new RequestBuilder().buildUrl(RequestCodes.USER_CONFIG);
        // Md5Util derives the cache path from the user config URL; the file must exist before
        // load() reads it.
        File file = new File(Md5Util.getDataAbsolutePath(url));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"componentsGuideCfg\":"
                + "{\"checkinNum\":1,\"checkinDailyTimes\":1,\"checkinAllTimes\":5}}]}").getBytes(StandardCharsets.UTF_8));
        // Loads the config written above; it has to run after the write.
        UserConfigManager.INSTANCE.load();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPictureActivity.class)
                .putExtra(ViewPictureActivity.EXTRA_PICTURE_URL, "http://cdn.example/p.png");
        // Used only as a FragmentActivity to host the dialog fragment; the picture URL just
        // satisfies its start extras.
        activity = Robolectric.buildActivity(ViewPictureActivity.class, intent).setup().get();
        // Registered on a singleton, so tearDown removes it to keep later tests from showing the
        // guide.
        WelfareSignManager.INSTANCE.addListener(ChangduAppWidgetManager.INSTANCE);
    }

    @After
    public void tearDown() {
        WelfareSignManager.INSTANCE.removeListener(ChangduAppWidgetManager.INSTANCE);
    }

    private Fragment guide() throws Exception {
        // Polls until the tagged fragment appears or the limit passes, then returns null if none
        // appeared; callers make the assertion.
        Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(BookShelfAppWidgetAddGuideDialog.TAG) != null, 2000);
        return activity.getSupportFragmentManager().findFragmentByTag(BookShelfAppWidgetAddGuideDialog.TAG);
    }

    @Test
    public void checkInShowsTheGuideAndAddClosesItOncePerDay() throws Exception {
        WelfareSignManager.INSTANCE.notifyListeners(activity);
        Fragment dialog = guide();
        assertNotNull(dialog);

        ((DialogFragment) dialog).getDialog().findViewById(R.id.tv_add).performClick();
        // Runs the click's posted work before waiting for the fragment to be removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(BookShelfAppWidgetAddGuideDialog.TAG) == null, 2000));

        // The daily limit (1) is used up: a second check-in the same day shows nothing.
        WelfareSignManager.INSTANCE.notifyListeners(activity);
        // guide() waits out its full limit here, and no fragment is expected to appear.
        assertNull(guide());
    }
}
