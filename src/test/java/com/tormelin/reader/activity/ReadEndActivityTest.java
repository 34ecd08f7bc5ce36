/*
 * Checks the read-end flow. fetchAndOpen requests 145 for a book and, on success, starts
 * ReadEndActivity for a result with the id and the parsed answer. If the answer has a change book,
 * it opens that book's reading link in BrowserActivity instead, and a failed status opens nothing.
 * The page is also built directly from an intent to check the recommended books from 147: each is
 * shown once, and read now requests 1007. Scrolling a book into view shows a bar that shelves it
 * with 1003 and opens the reader. setUp starts a host activity, runs its delayed start work, then
 * creates the backend and marks the network as having internet.
 */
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.readend.Response145;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.net.utils.NetworkListener;
import com.tormelin.reader.bookstore.viewholder.StoreH7ViewHolder;
import com.tormelin.reader.fragment.ReadEndFragment;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import reader.changdu.com.reader.R;

/** The read-end page: ReadEndActivity.fetchAndOpen loads 145, then opens the page or the next book. */
@RunWith(RobolectricTestRunner.class)
public class ReadEndActivityTest {
    private TestBackend backend;
    /**
     * The activity every fetchAndOpen call starts from; the intents it starts are read back
     * through its shadow.
     */
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The first activity starts the app's process init (it sets the net host); its delayed
        // start work runs too, before the backend takes the host.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Moving the clock 5 s ahead and draining the looper makes that delayed start work run
        // here rather than in the middle of a test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        backend = new TestBackend();
        // Robolectric's network has no internet capability: the app's listener would keep it offline.
        Context app = host.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // The listener is registered only after the internet capability is set, so it starts from
        // the online state.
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
        // fetchAndOpen takes the starting activity and the book id as a string.
        ReadEndActivity.fetchAndOpen(host, "901");

        // peek leaves the intent queued, so that getNextStartedActivityForResult below can still
        // take it.
        assertTrue(Main.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null, 8000));
        assertEquals("901", backend.request(145).getRequestUrl().queryParameter("BookId"));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ReadEndActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is pinned here, so changing it breaks this test.
        assertEquals(12377, started.requestCode);
        assertEquals("901", started.intent.getStringExtra(ReadEndActivity.EXTRA_BOOK_ID));
        // The parsed 145 answer travels in the intent as a Serializable extra, so its fields, such
        // as title, can be read back from the intent.
        Response145 data = (Response145) started.intent.getSerializableExtra(ReadEndActivity.EXTRA_BOOK_CACHE_DATA);
        assertEquals("The End", data.title);

        // Building the page from the captured intent must attach a ReadEndFragment within 5 s.
        ReadEndActivity page = Robolectric.buildActivity(ReadEndActivity.class, started.intent).setup().get();
        assertTrue(Main.idleUntil(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ReadEndFragment), 5000));
    }

    @Test
    public void aChangeBookOpensItsReadingLinkInstead() throws Exception {
        // The answer has a changeBook, so its https startReadingHref is opened instead of the
        // read-end page.
        backend.answer(145, "{\"StatusCode\":10000,\"ResponseObject\":[{\"bookId\":902,"
                + "\"changeBook\":{\"bookId\":903,\"startReadingHref\":\"https://example.com/b903\"}}]}");
        ReadEndActivity.fetchAndOpen(host, "902");

        assertTrue(Main.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 8000));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The URL travels inside a bundle extra named fragment_args, not as a top-level extra.
        assertEquals("https://example.com/b903", intent.getBundleExtra("fragment_args").getString("url"));
    }

    @Test
    public void aFailedAnswerOpensNothing() throws Exception {
        // bookId is still present; the failed status alone must be what stops anything from
        // opening.
        backend.answer(145, "{\"StatusCode\":10002,\"Description\":\"no\",\"ResponseObject\":[{\"bookId\":904}]}");
        ReadEndActivity.fetchAndOpen(host, "904");

        // Polls until the request has arrived and the host is no longer waiting, then lets 300 ms
        // more pass so that a late start would still be caught.
        assertTrue(Main.idleUntil(() -> backend.request(145) != null && !host.isWaiting(), 8000));
        Main.idleUntil(() -> false, 300);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void recommendedBooksShowOnceAcrossThePageAndReadNowOpensTheBook() throws Exception {
        // The 145 data is built in code and passed as the cache extra, so this test answers only
        // 147 and later 1007.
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
        // Measures and lays out the whole window at 1080 by 1920 on every poll for 1.5 s, always
        // returning false, so rows added asynchronously are attached before the count.
        Main.idleUntil(() -> {
            root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return false;
        }, 1500);
        // Counts the list's direct children that are a LinearLayout whose first child is a
        // TextView reading "Next Book"; exactly one means the book is not repeated anywhere on the
        // page.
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
        // The card is the title's parent and must span the full 1080 px laid out above.
        android.view.View card = (android.view.View) titles.get(0).getParent();
        assertEquals(1080, card.getWidth());

        ((android.widget.LinearLayout) card).getChildAt(1).performClick();
        // Child 1 of the card is the read-now control; its click must request 1007 for book 951.
        assertTrue(Main.idleUntil(() -> backend.request(1007) != null, 5000));
        assertEquals("951", backend.request(1007).getRequestUrl().queryParameter("BookId"));
    }

    /**
     * The qualifiers pin a 360 by 640 dp screen at xxhdpi, so card positions and the drag distance
     * come from a fixed display size.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void scrollingIntoARecommendedBookShowsTheBarThatShelvesAndReadsIt() throws Exception {
        Response145 end = new Response145();
        end.bookId = 906;
        backend.answer(147, "{\"StatusCode\":10000,\"ResponseObject\":[{\"skip\":-1,\"bookList\":["
                + "{\"bookId\":961,\"title\":\"First Book\",\"startReadingHref\":\"ndaction:readonline(bookid=961)\"},"
                + "{\"bookId\":962,\"title\":\"Second Book\",\"startReadingHref\":\"ndaction:readonline(bookid=962)\"}]}]}");
        // The 1007 answer points its file url at f?qt=4242 relative to the backend's base URL, so
        // opening the reader fetches the chapter text from this answer.
        backend.answer(4242, "chapter text");
        backend.answer(1007, "{\"StatusCode\":10000,\"ResponseObject\":[{\"normalBaseUrl\":\"" + backend.url("/")
                + "\",\"pandanotes\":[{\"id\":\"d1\",\"name\":\"One.gif\",\"isFree\":true,\"url\":\"f?qt=4242\"}]}]}");
        Intent intent = new Intent(host, ReadEndActivity.class).putExtra(ReadEndActivity.EXTRA_BOOK_ID, "906")
                .putExtra(ReadEndActivity.EXTRA_BOOK_CACHE_DATA, end);
        ReadEndActivity page = Robolectric.buildActivity(ReadEndActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.book_store_list);
        View[] card = new View[1];
        // Polls until a StoreH7ViewHolder bound to book 961 is attached; card is a one-slot array
        // because the lambda can only assign into an effectively final reference.
        assertTrue(Main.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof StoreH7ViewHolder && ((StoreH7ViewHolder) holder).getBookInfo().bookId == 961) {
                    card[0] = holder.itemView;
                }
            }
            return card[0] != null;
        }, 5000));
        View bar = page.findViewById(R.id.bottom_group);
        assertEquals(View.GONE, bar.getVisibility());

        // a finger drags the list up until half of the first book's card has passed the top
        drag(list, card[0].getTop() + card[0].getHeight() / 2);
        // Dragging by the card's top plus half its height moves the card's middle up to the list's
        // top edge, which must be enough for the bar to appear.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.add_shelf_im).performClick();
        assertTrue(Main.idleUntil(() -> backend.request(1003) != null, 5000));
        // The shelf request carries the scrolled-to book, 961, not the second book.
        assertEquals("961", backend.request(1003).getRequestUrl().queryParameter("BookId"));
        bar.findViewById(R.id.read_now_tv).performClick();
        assertTrue(Main.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 8000));
        Intent reader = shadowOf(page).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the book id as the string extra bookId.
        assertEquals("961", reader.getStringExtra("bookId"));
    }

    /** A finger on the view's lower part moves dy pixels up, holds still (no fling) and lifts. */
    private static void drag(View view, int dy) {
        // All events share down time t, and each event time is given as an offset from it.
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px above the bottom edge, so it lands inside the view and has
        // nearly the full height to travel.
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart each cover a tenth of dy; for dy 300 the finger steps up 30 px at
        // a time and reaches the end 200 ms in.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        // Two more moves at the final point, at 600 and 1000 ms, hold the finger still so that the
        // velocity at lift is near zero and no fling follows.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        // The UP event comes at the same time and place as the last move, so it adds no extra
        // motion.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - dy, 0));
    }
}
