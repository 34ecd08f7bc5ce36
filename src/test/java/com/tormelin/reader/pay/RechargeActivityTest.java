package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenberen.pay.base.data.PayParameterData;
import com.fenberen.pay.google.billing.GooglePlayBillingPayActivity;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.reader.pay.fragment.PayBaseFragment;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import reader.changdu.com.reader.R;

/**
 * Opens RechargeActivity for a book and checks its coin, monthly and VIP tabs against canned
 * replies for the pay channels (40080), the coin items (3703), the monthly items (1030), the VIP
 * items (10301) and coupons (500371). setUp sets the channel and coin replies for every test;
 * tests that need more add them before open(). Assertions read the pay parameters the coin
 * fragment builds and the intent started when the Play option is tapped, which carries the chosen
 * item, its price and the channel's pay code. The coupon test controls the order in which answers
 * arrive by waiting in real time while the main looper stands still.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    /**
     * One channel with PayCode 12; that code later shows up as the pay_code extra "12".
     */
    private static final String CHANNELS = "{\"StatusCode\":10000,\"ResponseObject\":[{\"Channels\":[{\"PayCode\":12,\"PayType\":1}]}]}";
    /**
     * Two items: coin_b, price "5", is marked isDfault and canUseCoupon, so it should be chosen on
     * its own; paySource "ps" is expected back in the pay parameters.
     */
    private static final String ITEMS = "{\"StatusCode\":10000,\"ResponseObject\":[{\"paySource\":\"ps\",\"remainingTime\":0,"
            + "\"items\":[{\"id\":5,\"itemId\":\"coin_a\",\"price\":\"1\"},"
            + "{\"id\":6,\"itemId\":\"coin_b\",\"price\":\"5\",\"isDfault\":true,\"canUseCoupon\":true}]}]}";
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        backend.answer(40080, CHANNELS);
        backend.answer(3703, ITEMS);
    }

    @After
    public void tearDown() throws Exception {
        // Clears any user one test set, then drains the main looper before the backend closes.
        UserManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.close();
    }

    /**
     * The bookid and paysource extras are expected to reach the item request as bookId and
     * pageSource.
     */
    private static RechargeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)
                .putExtra("bookid", "77").putExtra("paysource", "reader");
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    /**
     * Looks the coin list up inside the fragment registered under the coin tab's title, not in the
     * whole activity.
     */
    private static RecyclerView coinList(RechargeActivity activity) {
        return activity.getFragment(activity.getString(R.string.pay_title_coin)).getView().findViewById(R.id.recharge_list);
    }

    @Test
    public void coinItemsOfTheBookAreLoadedAndShown() throws Exception {
        RechargeActivity activity = open();

        RecyclerView list = activity.findViewById(R.id.recharge_list);
        // The adapter may still be null before the items arrive, so null is checked before the
        // count.
        assertTrue(Main.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));
        HttpUrl url = backend.request(3703).getRequestUrl();
        assertEquals("77", url.queryParameter("bookId"));
        assertEquals("reader", url.queryParameter("pageSource"));
        PayParameterData params = activity.getFragment(activity.getString(R.string.pay_title_coin)).getPayParameter(false);
        // coin_b is chosen because of its isDfault flag, even though coin_a comes first in the
        // list.
        assertEquals("coin_b", params.itemId);
        assertEquals("ps", params.paySource);
    }

    @Test
    public void theGooglePlayOptionIsShownAndItsTapOpensThePlayScreen() throws Exception {
        RechargeActivity activity = open();
        // Waits for both coin items so that a default item is chosen before the Play panel is
        // tapped.
        assertTrue(Main.idleUntil(() -> coinList(activity).getAdapter().getItemCount() == 2, 10000));

        View google = activity.getFragment(activity.getString(R.string.pay_title_coin)).getView().findViewById(R.id.panel_google);
        assertNotNull(google);
        assertTrue(google.isShown());
        google.performClick();
        // The tap must have started an activity; getNextStartedActivity returns null otherwise.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GooglePlayBillingPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("coin_b", started.getStringExtra("itemId"));
        // money is the chosen item's price string and pay_code is the channel's PayCode, both
        // passed as strings.
        assertEquals("5", started.getStringExtra("money"));
        assertEquals("12", started.getStringExtra("pay_code"));
    }

    @Test
    public void theMonthlyAndVipTabsOpen() throws Exception {
        // The monthly reply has no ChargeItems, and the VIP reply has one item, vip_a, with
        // paySource "vp".
        backend.answer(1030, "{\"StatusCode\":10000,\"ResponseObject\":[{\"ChargeItems\":[]}]}");
        backend.answer(10301, "{\"StatusCode\":10000,\"ResponseObject\":[{\"paySource\":\"vp\","
                + "\"vipItems\":[{\"shopItem\":\"s1\",\"itemId\":\"vip_a\",\"needMoney\":30}]}]}");
        RechargeActivity activity = open();
        assertTrue(Main.idleUntil(() -> coinList(activity).getAdapter().getItemCount() == 2, 10000));

        // Tabs are found by their visible title text because the tab strip's views have no ids to
        // look up.
        tab(activity, R.string.pay_title_monthly).performClick();
        assertTrue(Main.idleUntil(() -> shown(activity, R.string.pay_title_monthly), 10000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_group).getVisibility());

        tab(activity, R.string.signcard_item_vip).performClick();
        // The VIP fragment's root view is the list itself, and one item means vip_a is bound.
        assertTrue(Main.idleUntil(() -> shown(activity, R.string.signcard_item_vip)
                && ((RecyclerView) activity.getFragment(activity.getString(R.string.signcard_item_vip)).getView()).getAdapter().getItemCount() == 1, 10000));
        // the VIP card is chosen, so the Play option of the pay group buys it
        View google = activity.findViewById(R.id.pay_group).findViewById(R.id.panel_google);
        assertTrue(google.isShown());
        // The panel must be enabled as well as shown, or performClick would not open the Play
        // screen.
        assertTrue(google.isEnabled());
        google.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GooglePlayBillingPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("vip_a", started.getStringExtra("itemId"));
    }

    @Test
    public void theCoinItemsAreShownWhenTheCouponsAnswerFirst() throws Exception {
        // One effective coupon, id 31, which the default coin item is expected to pick up.
        backend.answer(500371, "{\"StatusCode\":10000,\"ResponseObject\":[{\"effectiveCoupons\":[{\"id\":31,\"name\":\"2 off\"}]}]}");
        UserInfoData user = new UserInfoData();
        user.userId = 7;
        user.account = "acc1";
        // A signed-in user is set, and the main looper idled, before the activity opens.
        UserManager.getInstance().setUser(user);
        shadowOf(Looper.getMainLooper()).idle();

        RechargeActivity activity = open();
        // the coupons are asked for at once, the items only after the pay channels (40080) come
        // back to the main thread: let the coupons' answer arrive before the main thread runs on
        long end = System.currentTimeMillis() + 10000;
        // Real-time waiting while the main looper is not run; it ends once both requests are
        // recorded or after 10000 ms.
        while ((backend.request(500371) == null || backend.request(40080) == null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The extra half second lets the replies to both requests arrive while the main looper is
        // still idle.
        Thread.sleep(500);
        assertTrue(Main.idleUntil(() -> backend.request(3703) != null, 10000));

        RecyclerView list = coinList(activity);
        // The coupon reply adds one more entry to the list, so its count is 3 rather than the 2
        // coin items.
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        PayParameterData params = activity.getFragment(activity.getString(R.string.pay_title_coin)).getPayParameter(false);
        assertEquals("coin_b", params.itemId);
        // coin_b has canUseCoupon set, so the effective coupon's id 31 goes into its pay
        // parameters as a string.
        assertEquals("31", params.couponId);
    }

    /**
     * Fails the test at once when no view in the tab strip shows the title.
     */
    private static View tab(RechargeActivity activity, int title) {
        View view = findText(activity.findViewById(R.id.recharge_tab), activity.getString(title));
        assertNotNull(view);
        return view;
    }

    private static boolean shown(RechargeActivity activity, int title) {
        PayBaseFragment<?> fragment = activity.getFragment(activity.getString(title));
        // A fragment is counted as shown only when it is added, has a view and that view is on
        // screen.
        return fragment != null && fragment.isAdded() && fragment.getView() != null && fragment.getView().isShown();
    }

    private static View findText(View v, String text) {
        // getText returns a CharSequence, so contentEquals compares the characters whatever its
        // type.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            // Depth-first search over the children; the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
