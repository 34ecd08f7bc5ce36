package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.tormelin.beandata.readend.Response145;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.net.utils.NetworkListener;
import com.tormelin.reader.fragment.ReadEndFragment;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The read-end page: ReadEndActivity.fetchAndOpen loads 145, then opens the page or the next book. */
@RunWith(RobolectricTestRunner.class)
public class ReadEndActivityTest {
    private TestBackend backend;
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The first activity starts the app's process init (it sets the net host); its delayed
        // start work runs too, before the backend takes the host.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        backend = new TestBackend();
        // Robolectric's network has no internet capability: the app's listener would keep it offline.
        Context app = host.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkListener.getInstance().register(app);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void theLoadedBookEndOpensTheReadEndPage() throws Exception {
        backend.answer(145, "{\"StatusCode\":10000,\"ResponseObject\":[{\"bookId\":901,\"title\":\"The End\","
                + "\"startReadingHref\":\"ndaction:readonline(bookid=901)\"}]}");
        ReadEndActivity.fetchAndOpen(host, "901");

        assertTrue(Main.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null, 8000));
        assertEquals("901", backend.request(145).getRequestUrl().queryParameter("BookId"));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ReadEndActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12377, started.requestCode);
        assertEquals("901", started.intent.getStringExtra(ReadEndActivity.EXTRA_BOOK_ID));
        Response145 data = (Response145) started.intent.getSerializableExtra(ReadEndActivity.EXTRA_BOOK_CACHE_DATA);
        assertEquals("The End", data.title);

        ReadEndActivity page = Robolectric.buildActivity(ReadEndActivity.class, started.intent).setup().get();
        assertTrue(Main.idleUntil(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ReadEndFragment), 5000));
    }

    @Test
    public void aChangeBookOpensItsReadingLinkInstead() throws Exception {
        backend.answer(145, "{\"StatusCode\":10000,\"ResponseObject\":[{\"bookId\":902,"
                + "\"changeBook\":{\"bookId\":903,\"startReadingHref\":\"https://example.com/b903\"}}]}");
        ReadEndActivity.fetchAndOpen(host, "902");

        assertTrue(Main.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 8000));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/b903", intent.getBundleExtra("fragment_args").getString("url"));
    }

    @Test
    public void aFailedAnswerOpensNothing() throws Exception {
        backend.answer(145, "{\"StatusCode\":10002,\"Description\":\"no\",\"ResponseObject\":[{\"bookId\":904}]}");
        ReadEndActivity.fetchAndOpen(host, "904");

        assertTrue(Main.idleUntil(() -> backend.request(145) != null && !host.isWaiting(), 8000));
        Main.idleUntil(() -> false, 300);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
