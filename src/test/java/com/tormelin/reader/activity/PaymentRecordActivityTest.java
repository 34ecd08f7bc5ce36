/*
 * Covers the purchase and order record screen and the gift-coin detail screen, each fed canned
 * answers from a local TestBackend keyed by request number. The purchase list (1004) and order
 * list (40017) load together, put the total record count in the subtitle and page independently
 * through PaymentViewModel. Opened offline, the purchase list stays empty, then loads from the
 * first page once the network returns. The rewards list shows only on its own tab, and the
 * subscription entry opens AutoSubRecordActivity. The gift detail shows its list and total, or an
 * empty state when the load fails.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.net.utils.NetworkListener;
import com.tormelin.reader.viewmodel.PaymentViewModel;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.RecordedRequest;
import reader.changdu.com.reader.R;

/** Purchase and order records, and the gift-coin detail. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRecordActivityTest {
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
     * Returns the pi parameter of every recorded request whose qt parameter equals qt, in
     * recording order. For example, after two purchase loads, pages(1004) is ["1", "2"]. A
     * matching request without pi contributes a null.
     */
    private List<String> pages(int qt) {
        return backend.requests.stream().filter(r -> String.valueOf(qt).equals(r.getRequestUrl().queryParameter("qt")))
                .map((RecordedRequest r) -> r.getRequestUrl().queryParameter("pi")).collect(Collectors.toList());
    }

    @Test
    public void buyAndOrderRecordsArePagedEachOnItsOwnCounter() throws Exception {
        // recordNum is 3 but only two items come back: the subtitle must show the total from
        // pageinfo, not the number of rows loaded.
        backend.answer(1004, "{\"StatusCode\":10000,\"ResponseObject\":[{\"pageinfo\":{\"recordNum\":3},"
                + "\"items\":[{\"title\":\"Book A\",\"money\":\"10\"},{\"title\":\"Book B\",\"money\":\"20\"}]}]}");
        backend.answer(40017, "{\"StatusCode\":10000,\"ResponseObject\":[{\"pageinfo\":{\"recordNum\":1},"
                + "\"content\":[{\"title\":\"Order 1\",\"money\":\"5\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentRecordActivity.class);
        PaymentRecordActivity activity = Robolectric.buildActivity(PaymentRecordActivity.class, intent).setup().get();
        RecyclerView buys = activity.findViewById(R.id.payment_list);
        RecyclerView orders = activity.findViewById(R.id.reward_list);
        // Both lists fill asynchronously and independently; waiting on both counts at once avoids
        // asserting while one of them is still empty.
        assertTrue(Main.idleUntil(() -> buys.getAdapter().getItemCount() == 2 && orders.getAdapter().getItemCount() == 1, 10000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub_title).getVisibility());
        // Only the presence of "3" is checked, so the wording around the number can change without
        // breaking the test.
        assertTrue(((TextView) activity.findViewById(R.id.sub_title)).getText().toString().contains("3"));

        // the next page of each list (what load-more runs)
        PaymentViewModel viewModel = activity.getViewModel(PaymentViewModel.class);
        // Calling these loads directly triggers what scrolling to the end would, without driving
        // the list.
        viewModel.loadBuyList();
        viewModel.loadOrder();
        // Each list keeps its own counter: both request types went out with pi 1 and then pi 2,
        // even though the order list already had its single record.
        assertTrue(Main.idleUntil(() -> pages(1004).size() == 2 && pages(40017).size() == 2, 10000));
        assertEquals(List.of("1", "2"), pages(1004));
        assertEquals(List.of("1", "2"), pages(40017));
        // The same two-item answer is served again, so appending the second page gives 2 + 2 = 4
        // rows.
        assertTrue(Main.idleUntil(() -> buys.getAdapter().getItemCount() == 4, 10000));
    }

    @Test
    public void openedOfflineThePurchasesLoadFromTheFirstPageOnceTheNetworkIsBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Capabilities without internet, set before NetworkListener is registered, make the
        // listener start from an offline state.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        NetworkListener.getInstance().register(app);
        // The active network info is saved here so that it can be restored once the test brings
        // the network back.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<PaymentRecordActivity> controller = Robolectric.buildActivity(PaymentRecordActivity.class).setup();
        RecyclerView buys = controller.get().findViewById(R.id.payment_list);
        // Lets 500 ms pass with a condition that never holds, so any load the screen tried while
        // offline would have landed before the list is checked.
        Main.idleUntil(() -> false, 500);
        assertEquals(0, buys.getAdapter().getItemCount());

        // the network is back; the user leaves the screen and comes back to it
        backend.answer(1004, "{\"StatusCode\":10000,\"ResponseObject\":[{\"pageinfo\":{\"recordNum\":1},"
                + "\"items\":[{\"title\":\"Book A\",\"money\":\"10\"}]}]}");
        // Restoring the network info and calling onWifi bring the device back online; pause then
        // resume replays leaving the screen and coming back.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        TestBackend.onWifi();
        controller.pause().resume();
        assertTrue(Main.idleUntil(() -> buys.getAdapter().getItemCount() == 1, 10000));
        List<String> pages = pages(1004);
        // Only the last purchase request is checked: after reconnecting, the reload asks for page
        // 1 rather than continuing from a counter advanced while offline.
        assertEquals("1", pages.get(pages.size() - 1));
    }

    @Test
    public void theRewardsListShowsOnlyOnItsTab() throws Exception {
        backend.answer(1004, "{\"StatusCode\":10000,\"ResponseObject\":[{\"pageinfo\":{\"recordNum\":1},"
                + "\"items\":[{\"title\":\"Book A\",\"money\":\"10\"}]}]}");
        backend.answer(40017, "{\"StatusCode\":10000,\"ResponseObject\":[{\"pageinfo\":{\"recordNum\":1},"
                + "\"content\":[{\"title\":\"Order 1\",\"money\":\"5\"}]}]}");
        PaymentRecordActivity activity = Robolectric.buildActivity(PaymentRecordActivity.class).setup().get();
        RecyclerView buys = activity.findViewById(R.id.payment_list);
        RecyclerView orders = activity.findViewById(R.id.reward_list);
        assertTrue(Main.idleUntil(() -> buys.getAdapter().getItemCount() == 1 && orders.getAdapter().getItemCount() == 1, 10000));
        // isShown needs the view and all its ancestors to be visible, so it tests the tab state
        // rather than just the list's own visibility.
        assertTrue(buys.isShown());
        assertFalse(orders.isShown());

        // The tab is found by its visible text inside record_tab rather than by id, and clicking
        // it swaps which list is shown.
        findText(activity.findViewById(R.id.record_tab), activity.getString(R.string.reward_record)).performClick();
        assertTrue(orders.isShown());
        assertFalse(buys.isShown());
    }

    @Test
    public void subscriptionRecordsOpenWithTheAutoBoughtBooks() throws Exception {
        // Answer 20006 feeds the auto-bought list that AutoSubRecordActivity loads later in this
        // test.
        backend.answer(20006, "{\"StatusCode\":10000,\"ResponseObject\":[{\"items\":[{\"bookName\":\"Auto Book\"}]}]}");
        PaymentRecordActivity activity = Robolectric.buildActivity(PaymentRecordActivity.class).setup().get();
        View entry = findText(activity.getWindow().getDecorView(), activity.getString(R.string.sub_record));
        assertNotNull(entry);
        // the entry sits at the bar's right, clear of the back arrow
        assertTrue(((View) entry.getParent()).getLeft() >= activity.findViewById(R.id.common_back).getRight());
        entry.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AutoSubRecordActivity.class.getName(), started.getComponent().getClassName());
        // resolveActivity finds the intent only if the target activity is declared in the
        // manifest, so the start would also work outside the test.
        assertNotNull(activity.getPackageManager().resolveActivity(started, 0));

        // The captured intent builds the next screen, so it carries over whatever extras the first
        // screen added.
        AutoSubRecordActivity records = Robolectric.buildActivity(AutoSubRecordActivity.class, started).setup().get();
        assertTrue(Main.idleUntil(() -> records.listView.getAdapter().getItemCount() == 1, 10000));
        assertNotNull(findText(records.getWindow().getDecorView(), activity.getString(R.string.sub_record)));
        // The list is measured and laid out by hand at 1080 by 1920 so that its rows are attached
        // as children before findText walks them.
        records.listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        records.listView.layout(0, 0, 1080, 1920);
        assertNotNull(findText(records.listView, "Auto Book"));
    }

    /**
     * Depth-first search from v for the first TextView whose text equals text, checking each view
     * before its children and the children in index order. It returns null when nothing matches,
     * and hidden views can still match.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void giftCoinDetailShowsTheGiftsAndTotal() throws Exception {
        // The total 35 equals 5 + 30, but the screen is checked only for showing the total field
        // as it was sent.
        backend.answer(10005, "{\"StatusCode\":10000,\"ResponseObject\":[{\"total\":35,"
                + "\"gifts\":[{\"title\":\"Sign in\",\"money\":\"5\"},{\"title\":\"Task\",\"money\":\"30\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftMoneyActivity.class);
        GiftMoneyActivity activity = Robolectric.buildActivity(GiftMoneyActivity.class, intent).setup().get();
        RecyclerView gifts = activity.findViewById(R.id.gift_list);
        assertTrue(Main.idleUntil(() -> gifts.getAdapter().getItemCount() == 2, 10000));
        assertEquals("35", ((TextView) activity.findViewById(R.id.gift_num1)).getText().toString());
        assertEquals(View.VISIBLE, gifts.getVisibility());
        // On success the list is visible and the no-data group is gone; the next test checks the
        // reverse.
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_group).getVisibility());
    }

    @Test
    public void aFailedGiftCoinLoadShowsTheEmptyState() throws Exception {
        // StatusCode 10001 with an empty ResponseObject makes the gift load fail.
        backend.answer(10005, "{\"StatusCode\":10001,\"Description\":\"err\",\"ResponseObject\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftMoneyActivity.class);
        GiftMoneyActivity activity = Robolectric.buildActivity(GiftMoneyActivity.class, intent).setup().get();
        assertTrue(Main.idleUntil(() -> backend.request(10005) != null, 10000));
        // The request arriving is not enough, because the failure is handled afterwards; 500 ms
        // more pass before the empty state is checked.
        Main.idleUntil(() -> false, 500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_group).getVisibility());
    }
}
