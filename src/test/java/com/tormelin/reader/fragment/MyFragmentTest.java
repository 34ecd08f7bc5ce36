/*
 * Drives MyFragment inside FragmentWrapperActivity against a stub backend. setUp answers the
 * user-info call with user Ann and refuses the other calls the page starts. Each test supplies its
 * own body for request 1201 before opening the page. The open helper returns the page only after
 * that request was made and the name shows. Tests then check the money and credit fields, the
 * button grid and the invitation rows, and that taps on a button, the setting row, the card and
 * the top-up start the expected activity.
 */
package com.tormelin.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.activity.SettingActivity;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import reader.changdu.com.reader.R;
import request.RequestCodes;

/** The "Me" page shows the user and the 1201 action grid, and its taps lead on. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private TestBackend backend;
    /**
     * Set by open() so each test can read the activities the page starts from it.
     */
    private FragmentWrapperActivity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The app's request throttles (ClickUtils) keep wall-clock times across tests.
        Thread.sleep(2100);
        backend = new TestBackend();
        // Money 7 and giftMoney 3 differ so the first test can tell which one the money field
        // shows.
        backend.answer(RequestCodes.USER_INFO,
                "{\"StatusCode\":10000,\"ResponseObject\":[{\"userId\":42,\"nickName\":\"Ann\",\"money\":7,\"giftMoney\":3}]}");
        // The other calls the page starts get a plain refusal rather than a 404 (which is retried).
        for (int qt : new int[]{1023, 6002, 40034, 500371}) {
            backend.answer(qt, "{\"StatusCode\":10001,\"Description\":\"\",\"ResponseObject\":[]}");
        }
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Answers 1201 before launching so the page's first request already gets this body. Returns
     * the fragment's root view once the request was seen and R.id.name reads Ann, and fails the
     * test if that takes over 10000 ms.
     */
    private View open(String action1201) throws Exception {
        backend.answer(1201, action1201);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentWrapperActivity.start(caller, MyFragment.class, new Bundle());
        activity = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        View page = activity.getCurrentFragment().getView();
        assertTrue(Main.idleUntil(() -> backend.request(1201) != null
                && "Ann".contentEquals(((TextView) page.findViewById(R.id.name)).getText()), 10000));
        // A condition that never holds simply waits out 300 ms, so updates posted after the name
        // appears can run before the assertions.
        Main.idleUntil(() -> false, 300);
        return page;
    }

    /**
     * Measures at exactly 1080 px wide and at most 1920 px tall, then lays out at the measured
     * height; without this the RecyclerView has no child views to click and widths stay 0.
     */
    private static void lay(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    @Test
    public void userAndActionGridAreShownAndAButtonRunsItsAction() throws Exception {
        View page = open("{\"StatusCode\":10000,\"ResponseObject\":[{"
                + "\"assetItems\":[{\"num\":1},{\"num\":2},{\"num\":55}],"
                + "\"btnItems\":[{\"btnType\":0,\"title\":\"Find\",\"url\":\"ndaction:tosearch()\"},"
                + "{\"btnType\":0,\"title\":\"Store\",\"url\":\"ndaction:tobookstore()\"}]}]}");
        // The money field shows money (7), not giftMoney (3); credit shows the num of the third
        // asset item, 55, not the first or second.
        assertEquals("7", ((TextView) page.findViewById(R.id.money)).getText().toString());
        assertEquals("55", ((TextView) page.findViewById(R.id.credit)).getText().toString());
        RecyclerView btns = page.findViewById(R.id.btns);
        assertEquals(View.VISIBLE, btns.getVisibility());
        assertEquals(2, btns.getAdapter().getItemCount());

        lay(btns);
        // The first child is the Find button, whose ndaction:tosearch() url must open
        // SearchFragment in a new wrapper activity.
        btns.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FragmentWrapperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SearchFragment.class.getName(), next.getStringExtra("fragment_class"));
    }

    @Test
    public void noButtonsHideTheGridAndInvitationRowShowsOnlyWithALink() throws Exception {
        // An empty btnItems list must hide the grid rather than show it empty; the invitation link
        // row appears while the code row stays hidden.
        View page = open("{\"StatusCode\":10000,\"ResponseObject\":[{\"btnItems\":[],"
                + "\"inviteFriendsLink\":\"ndaction:tosearch()\"}]}");
        assertEquals(View.GONE, page.findViewById(R.id.btns).getVisibility());
        View invite = page.findViewById(R.id.my_invitation_rl);
        assertEquals(View.VISIBLE, invite.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.my_invitation_code_rl).getVisibility());
        invite.performClick();
        assertEquals(SearchFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("fragment_class"));
    }

    @Test
    public void settingRowOpensSettings() throws Exception {
        // A refused 1201 answer still lets the page open, because open() waits only for the
        // request and the user name.
        View page = open("{\"StatusCode\":10001,\"ResponseObject\":[]}");
        page.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardsAndBannerShowAndTheirTapsOpenBundleAndRecharge() throws Exception {
        // The third asset num is 9, and there is a new-card total and an svip title; the single
        // banner has an empty image but a link.
        View page = open("{\"StatusCode\":10000,\"ResponseObject\":[{\"newCardInfo\":{\"total\":5},"
                + "\"svipInfo\":{\"title\":\"SVIP\"},\"assetItems\":[{\"num\":1},{\"num\":2},{\"num\":9}],"
                + "\"banners\":[{\"img\":\"\",\"url\":\"ndaction:tosearch()\"}]}]}");
        lay(page);
        assertTrue(page.findViewById(R.id.svip_title).isShown());
        assertTrue(page.findViewById(R.id.credit).getWidth() > 0);
        // The banner must span the full 1080 px width the page was laid out at.
        assertEquals(1080, page.findViewById(R.id.convenient_banner).getWidth());

        page.findViewById(R.id.charge_left_group).performClick();
        assertEquals(com.tormelin.reader.activity.CoinBundleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The top-up text may have no click listener of its own, so the loop climbs parents to the
        // first view that has one and clicks that.
        View topUp = page.findViewById(R.id.recharge_tv);
        while (!topUp.hasOnClickListeners()) topUp = (View) topUp.getParent();
        assertTrue(topUp.isShown());
        topUp.performClick();
        assertEquals(com.tormelin.reader.pay.RechargeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
