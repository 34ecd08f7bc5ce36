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

    @Test
    public void recommendedBooksShowOnceAcrossThePageAndReadNowOpensTheBook() throws Exception {
        Response145 end = new Response145();
        end.bookId = 905;
        end.channel = new com.tormelin.beandata.bookstore.Response140.ChannelDto();
        end.channel.channelId = 5;
        backend.answer(147, "{\"StatusCode\":10000,\"ResponseObject\":[{\"skip\":-1,\"bookList\":["
                + "{\"bookId\":951,\"title\":\"Next Book\",\"startReadingHref\":\"ndaction:readonline(bookid=951)\"}]}]}");
        Intent intent = new Intent(host, ReadEndActivity.class).putExtra(ReadEndActivity.EXTRA_BOOK_ID, "905")
                .putExtra(ReadEndActivity.EXTRA_BOOK_CACHE_DATA, end);
        ReadEndActivity page = Robolectric.buildActivity(ReadEndActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(reader.changdu.com.reader.R.id.book_store_list);
        android.view.View root = page.getWindow().getDecorView();
        java.util.List<android.widget.TextView> titles = new java.util.ArrayList<>();
        Main.idleUntil(() -> {
            root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return false;
        }, 1500);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View item = list.getChildAt(i);
            if (item instanceof android.widget.LinearLayout && ((android.widget.LinearLayout) item).getChildAt(0) instanceof android.widget.TextView
                    && "Next Book".contentEquals(((android.widget.TextView) ((android.widget.LinearLayout) item).getChildAt(0)).getText())) {
                titles.add((android.widget.TextView) ((android.widget.LinearLayout) item).getChildAt(0));
            }
        }
        assertEquals(1, titles.size());
        // the bottom bar waits for a book scrolled into view
        assertEquals(android.view.View.GONE, page.findViewById(reader.changdu.com.reader.R.id.bottom_group).getVisibility());
        android.view.View card = (android.view.View) titles.get(0).getParent();
        assertEquals(1080, card.getWidth());

        ((android.widget.LinearLayout) card).getChildAt(1).performClick();
        assertTrue(Main.idleUntil(() -> backend.request(1007) != null, 5000));
        assertEquals("951", backend.request(1007).getRequestUrl().queryParameter("BookId"));
    }
}
