/*
 * Checks CouponDetailActivity's paging of coupons from request 500372: the first page and its
 * query, the empty state on a failed status, and later pages loaded by pulling the list up. Each
 * test sets the backend's reply before the next request is made, then waits on the main looper
 * until the adapter count reaches the expected total. The pullUp helper sends a synthetic drag to
 * the refresh group, and couponRequests picks the coupon requests out of everything the backend
 * recorded, in the order they came. Page numbers are read back from the pi query parameter of
 * those requests.
 */
package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {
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

    /**
     * Builds the activity through setup(), so it is created, started and resumed before any
     * assertion runs.
     */
    private CouponDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class);
        return Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
    }

    @Test
    public void firstPageOfUsableCouponsIsRequestedAndShown() throws Exception {
        backend.answer(500372, "{\"StatusCode\":10000,\"ResponseObject\":[{\"couponItems\":["
                + "{\"id\":1,\"name\":\"-1$\",\"expireDate\":\"2030-01-01\"},{\"id\":2,\"name\":\"-2$\",\"expireDate\":\"2030-01-01\"}]}]}");
        CouponDetailActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.list);
        // The reply has two coupons, so two items means the first page was parsed and given to the
        // adapter.
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
        HttpUrl url = backend.request(500372).getRequestUrl();
        // The first request asks for page 1 with a page size of 10 and type 0; type 0 matches tab
        // 0, the tab shown first.
        assertEquals("1", url.queryParameter("pi"));
        assertEquals("10", url.queryParameter("ps"));
        assertEquals("0", url.queryParameter("type"));
        assertEquals(0, activity.getCurrentTab());
        // With coupons in the list the empty-state view stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.has_no_coupon).getVisibility());
    }

    @Test
    public void aFailedStatusShowsTheEmptyState() throws Exception {
        // Any status other than 10000 is treated as a failure here, even though the reply parses.
        backend.answer(500372, "{\"StatusCode\":10001,\"Description\":\"x\",\"ResponseObject\":[]}");
        CouponDetailActivity activity = open();
        View empty = activity.findViewById(R.id.has_no_coupon);
        // Both parts are needed: the request must have gone out, and the empty view must have
        // turned visible after its answer.
        assertTrue(Main.idleUntil(() -> backend.request(500372) != null && empty.getVisibility() == View.VISIBLE, 10000));
        // On failure the refresh group is hidden, so only the empty state shows.
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_group).getVisibility());
    }

    @Test
    public void pullingUpTheListAgainAfterTheSecondPageLoadsTheThirdPageOfCoupons() throws Exception {
        // Each coupons() page holds two coupons, so the totals after pages 1, 2 and 3 are 2, 4 and
        // 6.
        backend.answer(500372, coupons(1, 2));
        CouponDetailActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.list);
        View refresh = activity.findViewById(R.id.refresh_group);
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));

        // The reply is swapped before the pull, so the second page request gets coupons 3 and 4.
        backend.answer(500372, coupons(3, 4));
        pullUp(refresh);
        assertTrue("the second page shows", Main.idleUntil(() -> list.getAdapter().getItemCount() == 4, 10000));
        // Request index 1 is the second coupon request, and it must ask for pi=2.
        assertEquals("2", couponRequests().get(1).getRequestUrl().queryParameter("pi"));

        // A second pull after the second page must move on to pi=3 and not repeat page 2.
        backend.answer(500372, coupons(5, 6));
        pullUp(refresh);
        assertTrue("the third page shows", Main.idleUntil(() -> list.getAdapter().getItemCount() == 6, 10000));
        assertEquals("3", couponRequests().get(2).getRequestUrl().queryParameter("pi"));
        // the third page's first coupon shows under the second page's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Adapter position 4 is the fifth coupon overall, the first of page 3 (id 5), and its row
        // shows the name, a line break and the expiry date.
        assertEquals("-5$\n2030-01-01", ((TextView) list.findViewHolderForAdapterPosition(4).itemView).getText().toString());
    }

    /**
     * Builds a successful page with two coupons whose names are a minus sign, the id and a dollar
     * sign, so each row's text tells which page it came from.
     */
    private static String coupons(int first, int second) {
        return "{\"StatusCode\":10000,\"ResponseObject\":[{\"couponItems\":["
                + "{\"id\":" + first + ",\"name\":\"-" + first + "$\",\"expireDate\":\"2030-01-01\"},"
                + "{\"id\":" + second + ",\"name\":\"-" + second + "$\",\"expireDate\":\"2030-01-01\"}]}]}";
    }

    /**
     * Keeps only requests whose qt is 500372, in the order the backend recorded them, so index n
     * is the (n+1)th page asked for.
     */
    private List<RecordedRequest> couponRequests() {
        List<RecordedRequest> pages = new ArrayList<>();
        for (RecordedRequest r : backend.requests) {
            if ("500372".equals(r.getRequestUrl().queryParameter("qt"))) pages.add(r);
        }
        return pages;
    }

    /** A finger on the list's lower part pulls it 300 pixels up, holds still and lifts; then a second passes. */
    private static void pullUp(View view) {
        // Idles first so any load or animation still pending from the last step is done before the
        // drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // The finger goes down at the horizontal centre, 10 px above the view's bottom edge.
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each 30 px higher than the last: 300 px up over 200 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        // A move to the same spot at 600 ms keeps the finger still for 400 ms before it lifts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        // The lift comes at 1000 ms, still 300 px above the starting point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
