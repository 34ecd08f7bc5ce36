/*
 * Robolectric tests create a bookshelf widget through the shadow AppWidgetManager and inspect the
 * views it renders. One test pre-writes a cached bookshelf answer, refreshes the widget, checks
 * the first book's title, and follows the click through GuideActivity and the splash to
 * MainActivity. The other test checks that an empty shelf shows the store banner. setUp points
 * AppWidgetApi's cached manager at this test's manager before anything is drawn.
 */
package com.tormelin.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.desk.appwidget.AppWidgetApi;
import com.tormelin.net.Md5Util;
import com.tormelin.reader.activity.GuideActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.SplashAbroadActivity;
import com.tormelin.testing.Main;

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
import request.RequestConfig;

/** The bookshelf widget, drawn by the manifest's BookShelfAppWidgetProvider. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfAppWidgetProviderTest {
    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // AppWidgetApi keeps the first manager it saw; an earlier test's one belongs to another app.
        Field cached = AppWidgetApi.class.getDeclaredField("appWidgetManager");
        cached.setAccessible(true);
        // Private field set by reflection on the INSTANCE singleton; a rename makes setUp throw
        // NoSuchFieldException.
        cached.set(AppWidgetApi.INSTANCE, manager);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void updateBroadcastShowsTheShelfBookAndItsTapOpensGuideWithReadonline() throws Exception {
        // Creating the widget queues its first update, and idling lets that update draw before the
        // cache exists.
        int id = shadowOf(manager).createWidget(BookShelfAppWidgetProvider.class, R.layout.widget_bookself);
        shadowOf(Looper.getMainLooper()).idle();

        // The cache path is /temp/ followed by the MD5 of the bookshelf request URL and .dat; if
        // the app names this file differently, the widget never sees the canned shelf.
        String url = new RequestBuilder().buildUrl(RequestConfig.BOOKSHELF);
        File cache = new File(StorageUtil.getAbsolutePath(FormatUtil.format("/temp/%1$s.dat", Md5Util.md5(url))));
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), ("{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"BookSelves\":"
                + "[{\"BookId\":\"901\",\"Name\":\"Sea Tales\"}]}]}").getBytes(StandardCharsets.UTF_8));

        // Refreshes only after the cache file is written, so the update reads the one-book shelf.
        DeskUpdater.INSTANCE.refreshAppWidget(app);
        shadowOf(Looper.getMainLooper()).idle();

        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Sea Tales", text(widget, R.id.book_name_tv_1));
        // Only one book is cached, so the second slot is expected to stay empty.
        assertEquals("", text(widget, R.id.book_name_tv_2));

        widget.findViewById(R.id.book_name_tv_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each start can be read only
        // once.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ndaction:readonline(bookid=901)", started.getStringExtra(DeskConstants.URI_KEY));

        // The start screen keeps the link; after the splash the main screen is asked to run it.
        Robolectric.buildActivity(GuideActivity.class, started).create().start();
        // Built without an intent; the link is expected to arrive through the guide screen started
        // just before.
        SplashAbroadActivity splash = Robolectric.buildActivity(SplashAbroadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4)); // no splash answer: it waits 3 s
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("ndaction:readonline(bookid=901)", main.getStringExtra(DeskConstants.URI_KEY));
    }

    @Test
    public void emptyShelfShowsTheStoreBannerThatOpensTheStore() throws Exception {
        // No shelf data is written in this test, so the widget is expected to show the store
        // banner.
        int id = shadowOf(manager).createWidget(BookShelfAppWidgetProvider.class, R.layout.widget_bookself);
        shadowOf(Looper.getMainLooper()).idle();

        View widget = shadowOf(manager).getViewFor(id);
        assertTrue(text(widget, R.id.tv_book_store).length() > 0);
        widget.findViewById(R.id.cl_book_store).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ndaction:tobookstore()", started.getStringExtra(DeskConstants.URI_KEY));
    }
}
