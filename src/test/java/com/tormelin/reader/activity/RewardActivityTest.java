/*
 * Tests the book tip screen and the chapter tip screen against a canned backend by clicking views
 * and then checking the query parameters of the requests those clicks send. Before each test,
 * setUp clears the shared double-click record and registers the list answer. It then opens
 * RewardActivity for book 88 from pay source reader and waits until the amount grid holds three
 * cells and the balance shows 120. Each test registers a tip answer under 40006 before it clicks.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {
    /**
     * Canned list answer with a balance of 120 and three amounts, 100, 500 and 1000. These become
     * the three grid cells that setUp waits for, and tipFiveHundred picks the 500 cell.
     */
    private static final String REWARDS = "{\"StatusCode\":10000,\"ResponseObject\":[{\"coin\":120,"
            + "\"rewards\":[{\"reward\":100},{\"reward\":500},{\"reward\":1000}]}]}";
    private TestBackend backend;
    private RewardActivity activity;

    @Before
    public void setUp() throws Exception {
        // the tip button's double-click guard keeps wall-clock times across tests
        java.lang.reflect.Field last = com.tormelin.commonlib.utils.ClickUtils.class.getDeclaredField("LAST");
        // LAST is read with get(null), so it is a static field, and it is cast to a Map. Clearing
        // it means the first reward click in each test is not taken as a repeat of a click from an
        // earlier test.
        last.setAccessible(true);
        ((java.util.Map<?, ?>) last.get(null)).clear();
        Main.dropLooperGuard();
        backend = new TestBackend();
        backend.answer(40010, REWARDS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class)
                .putExtra(RewardActivity.bookIdKey, "88").putExtra(RewardActivity.paySourceKey, "reader");
        activity = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        android.widget.AdapterView<?> grid = activity.findViewById(R.id.reward_list);
        // The list loads asynchronously. Waiting for three cells, one per amount in REWARDS, makes
        // sure the answer has been applied before any test clicks.
        assertTrue(Main.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000));
        // The list request carries the book id from the intent extra.
        assertEquals("88", backend.request(40010).getRequestUrl().queryParameter("BookId"));
        assertTrue(((TextView) activity.findViewById(R.id.banlance)).getText().toString().contains("120"));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aTipIsPaidForTheBook() throws Exception {
        backend.answer(40006, "{\"StatusCode\":10000,\"Description\":\"thanks\",\"ResponseObject\":[]}");
        // No cell is picked here, so the tip request must carry the first amount, 100.
        activity.findViewById(R.id.do_reward).performClick();
        assertTrue(Main.idleUntil(() -> backend.request(40006) != null, 10000));
        HttpUrl url = backend.request(40006).getRequestUrl();
        assertEquals("88", url.queryParameter("BookId"));
        assertEquals("100", url.queryParameter("RewardNum"));
    }

    @Test
    public void anotherAmountPickedIsTipped() throws Exception {
        backend.answer(40006, "{\"StatusCode\":10000,\"Description\":\"thanks\",\"ResponseObject\":[]}");
        HttpUrl url = tipFiveHundred(activity);
        assertEquals("88", url.queryParameter("BookId"));
        assertEquals("500", url.queryParameter("RewardNum"));
    }

    @Test
    public void tooLittleBalanceOffersThePayPageOfTheBook() throws Exception {
        // Unlike the other tip answers, this one has StatusCode 10001, and the test expects a
        // dialog that offers the recharge page instead of a finished tip.
        backend.answer(40006, "{\"StatusCode\":10001,\"Description\":\"not enough coins\",\"ResponseObject\":[]}");
        activity.findViewById(R.id.do_reward).performClick();
        assertTrue(Main.idleUntil(() -> commonDialog() != null, 10000));
        Dialog dialog = commonDialog();
        List<Button> buttons = new ArrayList<>();
        // Buttons are gathered in depth-first layout order, so the last two are taken as confirm
        // and cancel. The string checks below prove that order holds.
        collect(dialog.getWindow().getDecorView(), buttons);
        Button topUp = buttons.get(buttons.size() - 1); // the dialog's confirm button
        assertEquals(activity.getString(R.string.recharge), topUp.getText().toString());
        assertEquals(activity.getString(R.string.cancel_pay), buttons.get(buttons.size() - 2).getText().toString());
        // Confirming must start RechargeActivity with the book id and pay source that setUp put
        // into the intent, under the lower-case keys bookid and paysource.
        topUp.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("88", started.getStringExtra("bookid"));
        assertEquals("reader", started.getStringExtra("paysource"));
    }

    @Test
    public void theChapterRewardRankSitsClearOfTheBackArrowAndTheBarrageSpansThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardChapterActivity.class).putExtra("bookId", "88");
        RewardChapterActivity chapter = Robolectric.buildActivity(RewardChapterActivity.class, intent).setup().get();
        TextView rank = chapter.findViewById(R.id.my_rank);
        // A rank text ending with > is taken as the sign that the chapter page has loaded, so the
        // layout checks below run on the loaded page.
        assertTrue(Main.idleUntil(() -> rank.getText().toString().endsWith(">"), 10000));
        View panel = chapter.findViewById(R.id.rightCustomPanel);
        assertTrue(panel.getLeft() >= chapter.findViewById(R.id.common_back).getRight());
        // the tips of other readers slide across the page
        assertEquals(chapter.getWindow().getDecorView().getWidth(), chapter.findViewById(R.id.barrage).getWidth());
    }

    @Test
    public void anotherAmountPickedOnTheChapterRewardPageIsTipped() throws Exception {
        backend.answer(40006, "{\"StatusCode\":10000,\"Description\":\"thanks\",\"ResponseObject\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardChapterActivity.class).putExtra("bookId", "88");
        RewardChapterActivity chapter = Robolectric.buildActivity(RewardChapterActivity.class, intent).setup().get();
        android.widget.AdapterView<?> grid = chapter.findViewById(R.id.reward_list);
        assertTrue(Main.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000));
        HttpUrl url = tipFiveHundred(chapter);
        assertEquals("88", url.queryParameter("BookId"));
        assertEquals("500", url.queryParameter("RewardNum"));
    }

    /** Taps the 500 cell of the screen's amount grid, then reward: the tip request it sends. */
    private HttpUrl tipFiveHundred(android.app.Activity screen) throws Exception {
        android.widget.AdapterView<?> grid = screen.findViewById(R.id.reward_list);
        // An explicit measure at 1080 wide, with height at most 1920, followed by a layout at the
        // measured height, makes the grid create its cell views. Without it, getChildAt below
        // would have no children to search.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        View amount = null;
        // A cell matches when its text view starts with 500, and if several matched, the last one
        // would win. The click goes to the cell's inner layout view, not to the cell itself.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.text)).getText().toString().startsWith("500")) amount = cell.findViewById(R.id.layout);
        }
        assertNotNull(amount);
        amount.performClick();
        screen.findViewById(R.id.do_reward).performClick();
        assertTrue(Main.idleUntil(() -> backend.request(40006) != null, 10000));
        return backend.request(40006).getRequestUrl();
    }

    private static Dialog commonDialog() {
        // Returns the first shown CommonDialog that is still on screen, or null, so tests can poll
        // for it with idleUntil.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof com.tormelin.commonlib.dialog.CommonDialog && d.isShowing()) return d;
        }
        return null;
    }

    private static void collect(View v, List<Button> out) {
        // Walks the view tree depth first, parent before children, and adds every Button it meets.
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
