/*
 * Exercises the coin-bundle screen. Setup answers code 3708 with two cards, builds the activity,
 * and waits until the list holds both items and has at least one row laid out, so every test
 * starts from a visible list. The tests then tap a card and check the Play purchase intent and its
 * extras, and tap a card that was already bought. They also pass back a purchase result to trigger
 * a reload and check the result code left on finish. The last check is that the pay-way adapter's
 * tip colour follows a night-mode flag set later.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.bookread.text.readfile.ThirdPayInfo2Adapter;

import com.fenberen.pay.google.billing.GooglePlayBillingPayActivity;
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

import java.util.Collections;

import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class CoinBundleActivityTest {
    /**
     * The cards arrive out of cardId order, with cardId 2 first. The tests rely on the list
     * keeping reply order, so position 0 is card_b (shopItemId 12, price 10) and position 1 is
     * card_a, which is already bought.
     */
    private static final String BUNDLES = "{\"StatusCode\":10000,\"ResponseObject\":[{\"paySource\":\"bundle_src\","
            + "\"newResponse3708\":{\"title\":\"Coin bundles\",\"rules\":[\"r1\"],\"cards\":["
            + "{\"cardId\":2,\"shopItemId\":12,\"itemId\":\"card_b\",\"price\":10},"
            + "{\"cardId\":1,\"shopItemId\":11,\"itemId\":\"card_a\",\"price\":5,\"hasBuy\":true}]}}]}";
    private TestBackend backend;
    private ActivityController<CoinBundleActivity> controller;
    private CoinBundleActivity activity;
    private RecyclerView cards;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        backend.answer(3708, BUNDLES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoinBundleActivity.class);
        controller = Robolectric.buildActivity(CoinBundleActivity.class, intent).setup();
        activity = controller.get();
        cards = activity.findViewById(R.id.bundles);
        // getChildCount() > 0 is also required, because the adapter can hold both items before any
        // row view is attached and clickable.
        assertTrue(Main.idleUntil(() -> cards.getAdapter().getItemCount() == 2 && cards.getChildCount() > 0, 10000));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void bundlesAreShownAndATapOnACardStartsItsPlayPurchase() {
        assertEquals("Coin bundles", ((TextView) activity.findViewById(R.id.user_info_title)).getText().toString());
        // Row 0 is card_b. Its numeric shopItemId 12 arrives as the string "12", and the top-level
        // paySource travels as the pay_source extra.
        cards.getChildAt(0).findViewById(R.id.click_area).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GooglePlayBillingPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("card_b", started.getStringExtra("itemId"));
        assertEquals("12", started.getStringExtra("shopItemId"));
        assertEquals("bundle_src", started.getStringExtra("pay_source"));
    }

    @Test
    public void aBoughtCardIgnoresTaps() throws Exception {
        // The second card may be off screen, so it is scrolled to and its view holder polled for
        // before the tap.
        cards.scrollToPosition(1);
        assertTrue(Main.idleUntil(() -> cards.findViewHolderForAdapterPosition(1) != null, 5000));
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.click_area).performClick();
        // Because card_a has hasBuy true, the tap starts nothing and the queue of started intents
        // stays empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closingAfterAPurchaseReturnsOkAndReloads() throws Exception {
        // The number of requests is taken before the result arrives, so a reload shows up as
        // growth in this count.
        int loads = backend.requests.size();
        // Request code 774 with RESULT_CANCELED still triggers a reload, and, as checked next, the
        // screen later finishes with RESULT_OK.
        activity.onActivityResult(774, Activity.RESULT_CANCELED, null);
        assertTrue(Main.idleUntil(() -> backend.requests.size() > loads, 10000));
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void payWaysShownAlreadyTakeANightModeSetLater() {
        // The adapter is tested in a bare RecyclerView of its own, outside the activity's layout.
        ThirdPayInfo2Adapter adapter = new ThirdPayInfo2Adapter(activity);
        RecyclerView ways = new RecyclerView(activity);
        ways.setLayoutManager(new LinearLayoutManager(activity));
        ways.setAdapter(adapter);
        ThirdPayInfo way = new ThirdPayInfo();
        way.tip = "-10%";
        adapter.setDataArray(Collections.singletonList(way), false);
        layOut(ways);
        TextView tip = ways.getChildAt(0).findViewById(com.tormelin.bookread.R.id.dis_tv);
        // Before any override is set, the tip -10% is drawn in white.
        assertEquals(Color.WHITE, tip.getCurrentTextColor());

        // Setting dayModeOverride to false and rebinding turns the tip that is already shown grey
        // (#999999). Rows therefore pick up the mode when they are rebound, not only when they are
        // created.
        adapter.dayModeOverride = false;
        adapter.notifyDataSetChanged();
        layOut(ways);
        tip = ways.getChildAt(0).findViewById(com.tormelin.bookread.R.id.dis_tv);
        assertEquals(Color.parseColor("#999999"), tip.getCurrentTextColor());
    }

    /**
     * Gives the view an exact 1080 by 600 size so rows are created and bound without a window.
     * Both the measure and layout passes are needed before getChildAt finds any row.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
    }

    @Test
    public void closingWithoutAPurchaseLeavesTheResultCancelled() {
        // No purchase result was delivered, so finishing keeps the default RESULT_CANCELED.
        activity.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
