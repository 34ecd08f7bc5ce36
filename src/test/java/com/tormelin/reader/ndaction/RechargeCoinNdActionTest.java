/*
 * Tests ndaction:rechargecoin run through ActionRouter. With a money value the action starts
 * GooglePlayBillingPayActivity for a result, with its item and source extras; without one it opens
 * RechargeActivity for the book. A success sent through the shared GoogleRechargeObservable
 * reaches the caller's ActionHandler as RESULT_OK and triggers a USER_INFO request. Once the host
 * is destroyed, a later success no longer reaches the handler. The controller is kept so a test
 * can drive the host through its lifecycle.
 */
package com.tormelin.reader.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.google.billing.GooglePlayBillingPayActivity;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import paysupport.PayArgs;
import request.RequestCodes;

/** ndaction:rechargecoin: which pay screen starts, with what, and the paid result. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCoinNdActionTest {
    private TestBackend backend;
    /**
     * Kept so a test can pause, stop and destroy the host while the action is still waiting for
     * payment.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;
    /**
     * The what of each message, in the order the handler got it; JUnit makes a new instance per
     * test, so it starts empty.
     */
    private final List<Integer> results = new ArrayList<>();
    private final ActionHandler handler = new ActionHandler() {
        @Override
        public void handleMessage(Message msg) {
            results.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The first activity starts the app's process init (it sets the net host); its delayed
        // start work runs too, before the backend takes the host.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        backend = new TestBackend();
        // A paid result refreshes the user; answered in every test, so no error toast of one test
        // reaches the next.
        backend.answer(RequestCodes.USER_INFO, "{\"StatusCode\":10000,\"ResponseObject\":[{\"userId\":1,\"money\":99}]}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Each url key maps to its own extra name: itemid to itemId, shopitemid to shopItemId,
     * couponid to couponId, configid to configId, paysource to pay_source, pagesource to
     * page_source, customdata to custom_data and code to pay_code.
     */
    private static final String GOOGLE = "ndaction:rechargecoin(code=12&money=30&itemid=coin30&shopitemid=s30"
            + "&couponid=cp1&paysource=shelf&configid=7&customdata=cd&pagesource=store)";

    @Test
    public void googlePlayPayStartsWithTheItemAndAPaidResultRefreshesTheUser() throws Exception {
        ActionRouter.openUrlWithHandler(host, GOOGLE, handler);

        // The pay screen is started for a result, so it is read with
        // getNextStartedActivityForResult, which also exposes the request code.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(started);
        Intent intent = started.intent;
        assertEquals(GooglePlayBillingPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PayArgs.startExtra, started.requestCode);
        assertEquals("coin30", intent.getStringExtra("itemId"));
        assertEquals("s30", intent.getStringExtra("shopItemId"));
        assertEquals("30", intent.getStringExtra("money"));
        assertEquals("7", intent.getStringExtra("configId"));
        assertEquals("cp1", intent.getStringExtra("couponId"));
        assertEquals("shelf", intent.getStringExtra("pay_source"));
        assertEquals("store", intent.getStringExtra("page_source"));
        assertEquals("cd", intent.getStringExtra("custom_data"));
        assertEquals("12", intent.getStringExtra("pay_code"));

        // The pay flow takes its time; the user refresh of the start is 1.5 s back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The success is sent straight through the shared observable and delivered with no looper
        // idle, since results is checked right after.
        GoogleRechargeObservable.getInstance().notifyGoogleRechargeSuccess();
        // List.of makes the check exact: one message, and it is RESULT_OK.
        assertEquals(List.of(ActionHandler.RESULT_OK), results);
        assertTrue(Main.idleUntil(() -> backend.request(RequestCodes.USER_INFO) != null, 5000));
    }

    @Test
    public void withoutMoneyTheRechargeScreenOpensForTheBook() {
        // With no money value the action opens RechargeActivity and passes the book id on under
        // "bookid".
        ActionRouter.openUrl(host, "ndaction:rechargecoin(code=12&bookid=77)");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("77", intent.getStringExtra("bookid"));
    }

    @Test
    public void anActionOfAClosedScreenIsNotToldOfALaterPayment() {
        ActionRouter.openUrlWithHandler(host, GOOGLE, handler);
        // The host is destroyed before the success is sent, so the action's registration must no
        // longer deliver anything to the handler.
        controller.pause().stop().destroy();
        GoogleRechargeObservable.getInstance().notifyGoogleRechargeSuccess();
        assertEquals(0, results.size());
    }
}
