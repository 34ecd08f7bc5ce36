/*
 * Robolectric tests for CreditCenterFragment, hosted in a plain BaseActivity. It loads the points,
 * task lists and sign-in week from request 3503, and the answers for 6001, 40048 and 3512 drive
 * the sign-in and the lottery. setUp sets user 3 before any fragment is added, and tearDown
 * removes it. The lottery appears as a PopupWindow found through the application shadow. The tests
 * wait for it, press its views, then advance the main looper by 20 s so that timed work started by
 * the draw can finish.
 */
package com.tormelin.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.user.UserManager;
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

import java.time.Duration;

import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class CreditCenterFragmentTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        // A user with only userId 3 is set before each test.
        UserInfoData user = new UserInfoData();
        user.userId = 3;
        UserManager.getInstance().setUser(user);
    }

    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().setUser(null);
        backend.close();
    }

    @Test
    public void pointsFrom3503AreShown() throws Exception {
        // myJiFen 345 should appear as the txt_credit text. One entry in taskItems and one in
        // baseTaskItems give each task list a row.
        backend.answer(3503, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"myJiFen\":345,\"nick\":\"Ann\",\"signDays\":2,"
                + "\"taskItems\":[{\"id\":1,\"title\":\"Share\"}],\"baseTaskItems\":[{\"id\":3,\"title\":\"Bind email\"}]}]}");
        FragmentActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // commitNowAllowingStateLoss adds the fragment synchronously, so its views already exist
        // for findViewById below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CreditCenterFragment()).commitNowAllowingStateLoss();
        TextView credit = activity.findViewById(R.id.txt_credit);
        assertTrue(Main.idleUntil(() -> "345".contentEquals(credit.getText()), 10000));
        assertNotNull(backend.request(3503));
        // Each task list has its heading.
        assertTrue(((TextView) activity.findViewById(R.id.title_daily_task)).getText().length() > 0);
        assertTrue(((TextView) activity.findViewById(R.id.title_base_task)).getText().length() > 0);
        // Task rows span the page, their buttons at the end.
        Main.idleUntil(() -> false, 300);
        View content = activity.findViewById(R.id.scroll_content);
        View row = ((android.view.ViewGroup) activity.findViewById(R.id.list)).getChildAt(0);
        assertEquals(content.getWidth(), row.getWidth());
    }

    @Test
    public void signingInTodayOffersTheLotteryWhoseDrawShowsThePrize() throws Exception {
        // The 40048 and 3512 answers are set first, but 6001 is left unanswered, so the first
        // sign-in fails.
        backend.answer(40048, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"canLottery\":true,"
                + "\"awardLog\":\"ndaction:tosearch()\",\"items\":[{\"lotteryId\":1},{\"lotteryId\":2}]}]}");
        backend.answer(3512, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"id\":2,\"rewardString\":\"10 points\",\"awardLogLink\":\"ndaction:tosearch()\"}]}");
        FragmentActivity activity = openSignWeek();
        RecyclerView week = activity.findViewById(R.id.sign_week);
        // Without an answer the sign-in says the network failed (not an error number).
        week.getChildAt(1).performClick();
        assertTrue(Main.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(activity.getString(R.string.network_anomaly), ShadowToast.getTextOfLatestToast());

        // Once 6001 is answered, a second click on the same day succeeds and the lottery popup
        // opens.
        backend.answer(6001, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");
        week.getChildAt(1).performClick();
        assertTrue(Main.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000));
        View lottery = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The draw button and the prizes link say what they do.
        assertTrue(((TextView) lottery.findViewById(R.id.lottery)).getText().length() > 0);
        assertTrue(((TextView) lottery.findViewById(R.id.btn_history_1)).getText().length() > 0);

        lottery.findViewById(R.id.lottery).performClick();
        // The draw goes out as 3512, and the answer's rewardString, 10 points, later fills
        // lottery_result.
        assertTrue(Main.idleUntil(() -> backend.request(3512) != null, 10000));
        Main.idleUntil(() -> false, 300);
        // Advancing the main looper by 20 s lets any work scheduled within that time run before
        // the prize views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("10 points", ((TextView) lottery.findViewById(R.id.lottery_result)).getText().toString());
        assertEquals(View.VISIBLE, lottery.findViewById(R.id.prize_layout).getVisibility());
        // Beside the prize, the link to the prizes won.
        TextView history = lottery.findViewById(R.id.btn_history);
        assertTrue(history.isShown() && history.getText().length() > 0);
    }

    @Test
    public void closingTheLotteryBeforeTheDrawAnswersShowsTheDrawsMessageNotANetworkError() throws Exception {
        // Here the 3512 answer has the Description "You won 10 points", which is the toast
        // expected after the popup is closed early.
        backend.answer(6001, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");
        backend.answer(40048, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"canLottery\":true,"
                + "\"items\":[{\"lotteryId\":1},{\"lotteryId\":2}]}]}");
        backend.answer(3512, "{\"StatusCode\":10000,\"Description\":\"You won 10 points\",\"ResponseObject\":[{\"id\":2,\"rewardString\":\"10 points\"}]}");
        FragmentActivity activity = openSignWeek();
        RecyclerView week = activity.findViewById(R.id.sign_week);
        week.getChildAt(1).performClick();
        assertTrue(Main.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View lottery = popup.getContentView();

        // Draw, then press back while the answer is still on its way.
        lottery.findViewById(R.id.lottery).performClick();
        // Polls for the request with plain sleeps, which do not run the paused main looper. The
        // answer is therefore not yet handled on the main thread when back is pressed.
        for (long end = System.currentTimeMillis() + 10000; backend.request(3512) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertNotNull(backend.request(3512));
        View window = lottery.getRootView();
        // Both halves of the back key go to the popup's root view, and the popup must be closed
        // after them.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());

        // showedToast checks every toast shown, not only the latest. The idling and the 20 s
        // advance that follow confirm no later toast, such as a network error, replaces it, and
        // the activity stays open.
        assertTrue(Main.idleUntil(() -> ShadowToast.showedToast("You won 10 points"), 10000));
        Main.idleUntil(() -> false, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("You won 10 points", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The credit center opened on a sign-in week of two days, today the second. */
    private FragmentActivity openSignWeek() throws Exception {
        // dateInfos gives two days: Mon, already signed, and Tue with isToday, which becomes child
        // 1 of sign_week.
        backend.answer(3503, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"myJiFen\":5,"
                + "\"dateInfos\":[{\"day\":\"Mon\",\"hasSign\":true},{\"day\":\"Tue\",\"isToday\":true}]}]}");
        FragmentActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CreditCenterFragment()).commitNowAllowingStateLoss();
        RecyclerView week = activity.findViewById(R.id.sign_week);
        // Two children in the week RecyclerView mean the 3503 answer has been bound.
        assertTrue(Main.idleUntil(() -> week.getChildCount() == 2, 10000));
        return activity;
    }
}
