/*
 * Drives CouponChoiceActivity under Robolectric against a TestBackend that serves canned JSON for
 * request 500371, and checks which coupon id the screen hands back in its result intent. Each test
 * sets the reply before building the activity, so the reply is ready when the screen asks for
 * coupons. It then waits on the main looper until the list has rows, taps a row or the no-coupon
 * control, and reads the result code and intent through the activity's shadow. Each test gets its
 * own backend, which tearDown closes.
 */
package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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

import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class CouponChoiceActivityTest {
    /**
     * A new backend per test, so replies and recorded requests never carry over between tests.
     */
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
    public void theTappedCouponGoesBackAsTheRechargeScreenReadsIt() throws Exception {
        // Two effective coupons (ids 5 and 6) and one ineffective coupon (id 9) should give three
        // rows in all.
        backend.answer(500371, "{\"StatusCode\":10000,\"ResponseObject\":[{\"effectiveCoupons\":[{\"id\":5,\"name\":\"-1$\"},"
                + "{\"id\":6,\"name\":\"-2$\"}],\"ineffectiveCoupons\":[{\"id\":9,\"name\":\"old\"}]}]}");
        // config_id 31 should reach the server as payCfgId, and couponIdExtra 5 marks the coupon
        // that is already chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponChoiceActivity.class)
                .putExtra("config_id", 31).putExtra(CouponChoiceActivity.couponIdExtra, 5);
        CouponChoiceActivity activity = Robolectric.buildActivity(CouponChoiceActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.coupon_list);
        // Three children means both effective coupons and the ineffective one are bound; the wait
        // gives up after 10000 ms and the assertion then fails.
        assertTrue(Main.idleUntil(() -> list.getChildCount() == 3, 10000));
        assertEquals("31", backend.request(500371).getRequestUrl().queryParameter("payCfgId"));
        // Row 0 holds coupon 5, the id passed in couponIdExtra, so it is expected to be shown
        // selected.
        assertTrue(list.getChildAt(0).isSelected());

        // Row 1 holds coupon 6; a tap on an effective coupon should finish the screen with
        // RESULT_OK at once.
        list.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // RechargeActivity.onActivityResult reads the id with getIntExtra
        assertEquals(6, shadowOf(activity).getResultIntent().getIntExtra(CouponChoiceActivity.couponIdExtra, -2));
    }

    @Test
    public void anExpiredCouponCannotBeChosenAndNoCouponReturnsMinusOne() throws Exception {
        // No effective coupons and one ineffective one, so the list should hold exactly one row.
        backend.answer(500371, "{\"StatusCode\":10000,\"ResponseObject\":[{\"effectiveCoupons\":[],\"ineffectiveCoupons\":[{\"id\":9,\"name\":\"old\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponChoiceActivity.class).putExtra("config_id", 31);
        CouponChoiceActivity activity = Robolectric.buildActivity(CouponChoiceActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.coupon_list);
        assertTrue(Main.idleUntil(() -> list.getChildCount() == 1, 10000));
        // The only row is the ineffective coupon 9, and tapping it must not close the screen.
        list.getChildAt(0).performClick();
        assertTrue(!activity.isFinishing());

        // The unuse_coupon control returns -1; the -2 default in getIntExtra tells a missing extra
        // apart from that value.
        activity.findViewById(R.id.unuse_coupon).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra(CouponChoiceActivity.couponIdExtra, -2));
    }
}
