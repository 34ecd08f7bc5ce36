/*
 * Tests BatchBuyUtil.startMultiBuy. The utility asks the backend with qt 20004 whether the
 * chapters can be bought, shows the returned message in a dialog, and on confirmation calls the
 * href from that reply. The listener records each outcome in results as "success" or "failed"
 * followed by the book id. The tests cover the full path, a check answered with status 10001 that
 * fails with no dialog, and a buy answered with status 10002 after confirmation that also fails.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Batch-buying chapters: the 20004 check, the user's confirmation, then the buy. */
@RunWith(RobolectricTestRunner.class)
public class BatchBuyUtilTest {
    private TestBackend backend;
    private Activity activity;
    /**
     * Outcomes in call order; the tests compare its toString.
     */
    private final List<String> results = new ArrayList<>();

    private final BatchBuyUtil.BatchBuyListener listener = new BatchBuyUtil.BatchBuyListener() {
        @Override
        public void onBuySuccess(BatchBuyUtil.BatchBuyInfo info, String resultFilePath) {
            results.add("success " + info.bookId);
        }

        @Override
        public void onBuyFailed(BatchBuyUtil.BatchBuyInfo info) {
            results.add("failed " + info.bookId);
        }
    };

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Book 501, chapter 9 and typeValue 10 are expected in the check request as BookId, ChapterId
     * and typevalue.
     */
    private static BatchBuyUtil.BatchBuyInfo info() {
        BatchBuyUtil.BatchBuyInfo info = new BatchBuyUtil.BatchBuyInfo();
        info.bookId = "501";
        info.chapterId = "9";
        info.typeValue = "10";
        return info;
    }

    /**
     * Searches the view tree depth-first and returns the first Button whose text equals text, or
     * null when there is none.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void checkThenConfirmBuysThroughTheHrefOfTheCheck() throws Exception {
        // The href points back at the backend with qt 20005, so the check reply decides which
        // request follows; batch=10 lets the test see that the href is used exactly as given.
        String buyHref = backend.url("/buy") + "?qt=20005&batch=10";
        backend.answer(20004, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"item\":"
                + "{\"message\":\"Buy 10 chapters for 300 coins?\",\"href\":\"" + buyHref + "\"}}]}");
        backend.answer(20005, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");

        BatchBuyUtil.startMultiBuy(activity, info(), listener);

        // The dialog must be showing before confirmation; until then the listener has heard
        // nothing.
        assertTrue(Main.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        RecordedRequest check = backend.request(20004);
        assertEquals("501", check.getRequestUrl().queryParameter("BookId"));
        assertEquals("9", check.getRequestUrl().queryParameter("ChapterId"));
        assertEquals("10", check.getRequestUrl().queryParameter("typevalue"));
        assertTrue(results.isEmpty());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is found by the app's string resource rather than by a view id.
        String confirm = activity.getString(com.tormelin.bookread.R.string.comfirm);
        button(dialog.getWindow().getDecorView(), confirm).performClick();

        assertTrue(Main.idleUntil(() -> !results.isEmpty(), 10000));
        assertEquals("[success 501]", results.toString());
        RecordedRequest buy = backend.request(20005);
        assertNotNull(buy);
        // batch=10 in the buy request shows that the href from the check was called as given.
        assertEquals("10", buy.getRequestUrl().queryParameter("batch"));
    }

    @Test
    public void aFailedCheckTellsTheListenerWithoutAsking() throws Exception {
        // A check answered with status 10001 must fail without asking the user.
        backend.answer(20004, "{\"StatusCode\":10001,\"Description\":\"no\",\"ResponseObject\":[]}");

        BatchBuyUtil.startMultiBuy(activity, info(), listener);

        assertTrue(Main.idleUntil(() -> !results.isEmpty(), 10000));
        assertEquals("[failed 501]", results.toString());
        // No dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedBuyTellsTheListenerItFailed() throws Exception {
        String buyHref = backend.url("/buy") + "?qt=20005";
        backend.answer(20004, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"item\":"
                + "{\"message\":\"Buy?\",\"href\":\"" + buyHref + "\"}}]}");
        // The buy is answered with status 10002, a refusal that comes after the user has
        // confirmed.
        backend.answer(20005, "{\"StatusCode\":10002,\"Description\":\"balance\",\"ResponseObject\":[]}");

        BatchBuyUtil.startMultiBuy(activity, info(), listener);
        assertTrue(Main.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(com.tormelin.bookread.R.string.comfirm)).performClick();

        assertTrue(Main.idleUntil(() -> !results.isEmpty(), 10000));
        assertEquals("[failed 501]", results.toString());
    }
}
