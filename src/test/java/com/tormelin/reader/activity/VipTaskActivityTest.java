/*
 * Robolectric tests for VipTaskActivity, which loads its rules and books with request 33002 and
 * claims a book with RequestCodes.VIP_RECEIVE_BOOK. The rule text is split at newlines into one
 * child of the rules layout per line. The books fill an adapter list whose row button either opens
 * a confirm dialog or, for a book with canReceive 0, does nothing. clickButton walks a dialog's
 * view tree to press a button by its text.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Adapter;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.shadows.ShadowDialog;
import request.RequestCodes;

import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.LinearLayout;

import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class VipTaskActivityTest {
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

    @Test
    public void booksAndRulesFrom33002AreShown() throws Exception {
        // cfgId 5 and bookId 11 come back later as the CfgId and BookId query parameters of the
        // claim. The escaped newline splits the rule into two lines.
        backend.answer(33002, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"cfgId\":5,"
                + "\"rule\":\"first rule\\nsecond rule\",\"books\":[{\"bookId\":11,\"canReceive\":1,"
                + "\"bookName\":\"Moon Book\",\"btnTitle\":\"Get\"}]}]}");
        VipTaskActivity activity = Robolectric.buildActivity(VipTaskActivity.class).setup().get();
        LinearLayout rules = activity.findViewById(R.id.rules);
        // Two children mean the rule was split into two lines, which also shows the 33002 answer
        // has been applied.
        assertTrue(Main.idleUntil(() -> rules.getChildCount() == 2, 10000));
        assertNotNull(backend.request(33002));
        assertEquals("second rule", ((TextView) rules.getChildAt(1)).getText().toString());
        assertEquals(1, ((android.widget.AdapterView<?>) activity.findViewById(R.id.book_list)).getAdapter().getCount());
        // The book's row spans the screen, its button at the end.
        View row = ((ViewGroup) activity.findViewById(R.id.book_list)).getChildAt(0);
        // The first row must be as wide as the rules layout, which holds only if the row is laid
        // out to fill the width.
        assertEquals(activity.findViewById(R.id.rules).getWidth(), row.getWidth());
    }

    @Test
    public void confirmedReceiveSends33003ThenReloadsAndAZeroBookAsksNothing() throws Exception {
        backend.answer(33002, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"cfgId\":5,\"rule\":\"r\","
                + "\"books\":[{\"bookId\":11,\"canReceive\":1,\"bookName\":\"A\"},{\"bookId\":12,\"canReceive\":0,\"bookName\":\"B\"}]}]}");
        backend.answer(RequestCodes.VIP_RECEIVE_BOOK, "{\"StatusCode\":10000,\"Description\":\"ok\",\"ResponseObject\":[]}");
        VipTaskActivity activity = Robolectric.buildActivity(VipTaskActivity.class).setup().get();
        LinearLayout rules = activity.findViewById(R.id.rules);
        // A rule without a newline gives one child, the sign that the list has loaded.
        assertTrue(Main.idleUntil(() -> rules.getChildCount() == 1, 10000));
        Adapter adapter = ((AdapterView<?>) activity.findViewById(R.id.book_list)).getAdapter();

        ((LinearLayout) adapter.getView(1, null, null)).getChildAt(2).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        ((LinearLayout) adapter.getView(0, null, null)).getChildAt(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is found in the dialog's decor view by its
        // R.string.task_get_continue_read text.
        clickButton(dialog.getWindow().getDecorView(), activity.getString(R.string.task_get_continue_read));
        // Three requests are expected: the first 33002 load, the claim, and a reload, whose qt
        // parameter shows 33002 at index 2.
        assertTrue(Main.idleUntil(() -> backend.requests.size() >= 3, 10000));
        RecordedRequest receive = backend.request(RequestCodes.VIP_RECEIVE_BOOK);
        assertEquals("5", receive.getRequestUrl().queryParameter("CfgId"));
        assertEquals("11", receive.getRequestUrl().queryParameter("BookId"));
        assertEquals("33002", backend.requests.get(2).getRequestUrl().queryParameter("qt"));
    }

    /**
     * Depth-first search from view. The first Button whose text equals text is clicked, and a true
     * result from performClick ends the search. Any other leaf gives false, so the loop goes on to
     * the next sibling.
     */
    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
