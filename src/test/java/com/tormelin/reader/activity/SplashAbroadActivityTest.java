/*
 * Tests how the splash screen decides when to open MainActivity. It opens after a saved picture is
 * shown and tapped, at once when the 1035 answer fails or is empty, through an already running
 * main screen when a web link is pending, and by time-out after a recreate with no answer. Each
 * test gets a fresh backend. startWithSavedPicture writes the picture file before the activity is
 * created, so the answer finds it already saved.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.reader.fragment.SimpleSplashFragment;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import reader.changdu.com.reader.R;

/** The cold-start splash (1035) shown by SimpleSplashFragment inside SplashAbroadActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashAbroadActivityTest {
    /**
     * Picture URL placed in the 1035 answer; its hash names the cache file that
     * startWithSavedPicture writes.
     */
    private static final String IMG = "http://cdn.example/splash.png";
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private SplashAbroadActivity startWithSavedPicture() throws Exception {
        backend.answer(1035, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"imgUrl\":\"" + IMG
                + "\",\"duration\":3,\"href\":\"ndaction:readonline(bookid=77)\",\"sensorsData\":\"s\"}]}");
        // buildActivity does not create the activity yet. Its instance can still lend an
        // application context for the cache path, so the picture file is written before onCreate
        // runs.
        ActivityController<SplashAbroadActivity> c = Robolectric.buildActivity(SplashAbroadActivity.class);
        // The file name is the hex form of the URL's String.hashCode, under cacheDir/splash. A
        // small 8x8 PNG is written there so the saved picture exists when the answer names this
        // URL.
        File file = new File(c.get().getApplicationContext().getCacheDir(), "splash/" + Integer.toHexString(IMG.hashCode()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return c.setup().get();
    }

    @Test
    public void savedPictureStaysUpAfterLoadingAndATapKeepsTheHrefForMain() throws Exception {
        SplashAbroadActivity activity = startWithSavedPicture();
        assertTrue(Main.idleUntil(() -> {
            View skip = activity.findViewById(R.id.jump);
            return skip != null && skip.getVisibility() == View.VISIBLE;
        }, 10000));
        assertNotNull(backend.request(1035));
        // The splash request is sent with AdType 4.
        assertEquals("4", backend.request(1035).getRequestUrl().queryParameter("AdType"));
        // The condition never holds, so this call only lets up to 300 ms pass before checking that
        // nothing has been started.
        Main.idleUntil(() -> false, 300);
        // The picture is on screen and its countdown runs: the main screen must not open yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping the picture opens MainActivity and stores the answer's href in AppSettings under
        // SPLASH_KEY.
        activity.findViewById(R.id.spt_img).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ndaction:readonline(bookid=77)",
                AppSettings.getInstance().getString(SimpleSplashFragment.SPLASH_KEY, ""));
    }

    @Test
    public void failedStatusOpensMainAtOnce() throws Exception {
        backend.answer(1035, "{\"StatusCode\":10001,\"Description\":\"no\",\"ResponseObject\":[]}");
        SplashAbroadActivity activity = Robolectric.buildActivity(SplashAbroadActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the poll does not consume it
        // before getNextStartedActivity reads it below.
        assertTrue(Main.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void successWithNoSplashOpensMainAtOnce() throws Exception {
        backend.answer(1035, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        SplashAbroadActivity activity = Robolectric.buildActivity(SplashAbroadActivity.class).setup().get();
        // No splash is configured: the main screen opens without waiting for the time-out.
        assertTrue(Main.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 2500));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWebLinkTappedWhileTheMainScreenRunsOpensItsBook() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Main.idleUntil(() -> false, 500);
        // Pausing and stopping keeps the main screen alive in the background while the link is
        // handed in through GuideActivity, which is only created and started.
        main.pause().stop();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example/openwith?bookid=55&needOpen=1"))
                .setClassName(RuntimeEnvironment.getApplication(), GuideActivity.class.getName());
        Robolectric.buildActivity(GuideActivity.class, view).create().start();
        // Clearing the recorded requests means the 1007 check below can only match a request sent
        // after the splash starts.
        backend.requests.clear();

        backend.answer(1035, "{\"StatusCode\":10001,\"Description\":\"no\",\"ResponseObject\":[]}");
        Robolectric.buildActivity(SplashAbroadActivity.class).setup();
        // The splash hands over to the running main screen, which opens the linked book.
        assertTrue(Main.idleUntil(() -> backend.request(1007) != null, 5000));
        assertEquals("55", backend.request(1007).getRequestUrl().queryParameter("BookId"));
        // Destroying the main screen keeps it from running on into later tests.
        main.destroy();
    }

    @Test
    public void aSplashRecreatedBeforeTheAnswerStillOpensMain() throws Exception {
        ActivityController<SplashAbroadActivity> c = Robolectric.buildActivity(SplashAbroadActivity.class).setup();
        // recreate replaces the activity before any 1035 answer exists. c.get() below returns the
        // new instance, and its time-out must still open MainActivity within 3100 ms of looper
        // time.
        c.recreate();
        // No answer came (the backend has none for 1035): the time-out opens the main screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
