/*
 * Tests the gift screen for book 77. Setup empties ClickUtils' static LAST map and registers
 * replies for the gift list (400101) and the user balance (1001). It then starts the activity with
 * book_id 77 and waits until the default gift's button text, both gifts and the coin balance are
 * shown. The tests send gifts through code 400102 and read bookid and giftId from the recorded
 * request. They also cover a refused send, and run GiftResultPollTask directly to check that its
 * result shows on the same success card.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.gift.ResponseGift400101;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.gift.GiftResultPollTask;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.HttpUrl;
import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class GiftSendActivityTest {
    private static final String GIFTS = "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{"
            + "\"gifts\":[{\"giftId\":11,\"title\":\"Rose\",\"btnTitle\":\"Send rose\"},"
            + "{\"giftId\":22,\"title\":\"Cake\",\"isDefault\":true,\"btnTitle\":\"Send cake\"}],"
            + "\"records\":[{\"nick\":\"ann\",\"giftTitle\":\"Rose\"}]}]}";
    private static final String USER = "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"money\":300,\"giftMoney\":40}]}";
    private static final String SENT = "{\"StatusCode\":10000,\"Description\":\"sent\",\"ResponseObject\":[{"
            + "\"authorNick\":\"Writer\",\"authorThankRemark\":\"thanks\",\"fanValueStr\":\"+50\"}]}";

    private TestBackend backend;
    private GiftSendActivity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // the send button's double-click guard keeps wall-clock times across tests
        java.lang.reflect.Field last = com.tormelin.commonlib.utils.ClickUtils.class.getDeclaredField("LAST");
        last.setAccessible(true);
        ((java.util.Map<?, ?>) last.get(null)).clear();
        backend = new TestBackend();
        backend.answer(400101, GIFTS);
        backend.answer(1001, USER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftSendActivity.class).putExtra("book_id", "77");
        activity = Robolectric.buildActivity(GiftSendActivity.class, intent).setup().get();
        TextView send = activity.findViewById(R.id.send_btn);
        RecyclerView gifts = activity.findViewById(R.id.gift_pager);
        // Cake has isDefault true, so the button shows its btnTitle, Send cake, before any tap.
        // money 300 goes to the coin balance, and giftMoney 40 goes to the point balance checked
        // below.
        assertTrue(Main.idleUntil(() -> "Send cake".contentEquals(send.getText())
                && gifts.getAdapter().getItemCount() == 2
                && "300".contentEquals(((TextView) activity.findViewById(R.id.balance_coin_num)).getText()), 10000));
        // The book_id extra reaches the gift list request as the bookid query parameter.
        assertEquals("77", backend.request(400101).getRequestUrl().queryParameter("bookid"));
        assertEquals("40", ((TextView) activity.findViewById(R.id.balance_point_num)).getText().toString());
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void theDefaultGiftIsSentAndTheThanksCardShown() throws Exception {
        backend.answer(400102, SENT);
        activity.findViewById(R.id.send_btn).performClick();
        // Tapping send without choosing a gift sends the default gift, Cake with giftId 22.
        assertTrue(Main.idleUntil(() -> successCard() != null && successCard().getVisibility() == View.VISIBLE, 10000));
        HttpUrl url = backend.request(400102).getRequestUrl();
        assertEquals("77", url.queryParameter("bookid"));
        assertEquals("22", url.queryParameter("giftId"));
        assertEquals("Writer", ((TextView) activity.findViewById(R.id.author_name)).getText().toString());
        // the card covers the screen, so the author's thanks have room
        View card = (View) successCard().getParent();
        // The card's width is polled because the newly shown card is laid out in later looper
        // passes.
        assertTrue(Main.idleUntil(() -> card.getWidth() == activity.getWindow().getDecorView().getWidth(), 3000));
        TextView thanks = activity.findViewById(R.id.author_word);
        // A non-zero size proves the thanks text was given room on screen, not just set.
        assertTrue(thanks.getWidth() > 0 && thanks.getHeight() > 0);
        assertTrue(thanks.getText().toString().contains("thanks"));
        // fanValueStr +50 is shown unchanged as the gained points.
        assertEquals("+50", ((TextView) activity.findViewById(R.id.gain_point_num)).getText().toString());
    }

    @Test
    public void anotherGiftPickedFromTheListIsSent() throws Exception {
        backend.answer(400102, SENT);
        RecyclerView gifts = activity.findViewById(R.id.gift_pager);
        // An AT_MOST height of 1920 lets the gift list take its own height. The layout uses that
        // measured height so every gift cell is created.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        gifts.layout(0, 0, 1080, gifts.getMeasuredHeight());
        View rose = null;
        for (int i = 0; i < gifts.getChildCount(); i++) {
            View cell = gifts.getChildAt(i);
            // Cells are matched by the title in R.id.text, not by position, so Rose is found
            // wherever it sits.
            if ("Rose".contentEquals(((TextView) cell.findViewById(R.id.text)).getText())) rose = cell;
        }
        assertNotNull(rose);
        rose.performClick();
        // Picking Rose switches the button to its btnTitle before anything is sent.
        assertEquals("Send rose", ((TextView) activity.findViewById(R.id.send_btn)).getText().toString());
        activity.findViewById(R.id.send_btn).performClick();
        assertTrue(Main.idleUntil(() -> backend.request(400102) != null, 10000));
        HttpUrl url = backend.request(400102).getRequestUrl();
        assertEquals("77", url.queryParameter("bookid"));
        // Rose's giftId 11 replaces the default 22.
        assertEquals("11", url.queryParameter("giftId"));
    }

    @Test
    public void aRefusedSendShowsTheServerReasonAndNoCard() throws Exception {
        // StatusCode 10001 differs from the 10000 used by accepted replies. The test expects this
        // reply's Description to appear as the toast.
        backend.answer(400102, "{\"StatusCode\":10001,\"Description\":\"not enough coins\",\"ResponseObject\":[]}");
        activity.findViewById(R.id.send_btn).performClick();
        assertTrue(Main.idleUntil(() -> "not enough coins".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // successCard() is null here, so the card is not in the view tree at all, not merely
        // hidden.
        assertNull(successCard());
        // the spinner cannot be cancelled: it must go, or the screen stays blocked
        assertTrue(Main.idleUntil(() -> !activity.isWaiting(), 3000));
    }

    @Test
    public void thePolledResultShowsTheCard() throws Exception {
        backend.answer(400102, SENT);
        ResponseGift400101 gift = new ResponseGift400101();
        gift.giftId = 11;
        // The task runs on NetExecutor's executor with a gift that carries only giftId 11 and with
        // book 77, without going through the send button.
        new GiftResultPollTask(activity, gift, "77").executeOnExecutor(NetExecutor.getExecutor());
        // the first poll goes out after 5 s
        assertTrue(Main.idleUntil(() -> successCard() != null && successCard().getVisibility() == View.VISIBLE, 15000));
        HttpUrl url = backend.request(400102).getRequestUrl();
        assertEquals("11", url.queryParameter("giftId"));
        assertEquals("77", url.queryParameter("bookid"));
        // A successful poll also shows the gift_send_success toast.
        assertEquals(activity.getString(R.string.gift_send_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks the card up on every call because it is absent until a send succeeds.
     */
    private View successCard() {
        return activity.findViewById(R.id.success_main_group);
    }
}
