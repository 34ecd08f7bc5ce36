/*
 * Drives GooglePlayBillingPayActivity through order creation and a purchase, with a test backend
 * that answers requests by code and a main looper idled until the screen finishes. setUp clears
 * the process-wide click map and answers 40080 with one pay channel. It then waits for
 * PayManager's dynamic key to load, sets the user and starts watching for recharge notices. Each
 * test checks the order request, what ends up in preferences or the local order store, and the
 * result the screen hands back. In none of them may a recharge be announced.
 */
package com.fenberen.pay.google.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenberen.pay.google.billing.local.OrderDBExecutor;
import com.fenberen.pay.google.billing.local.OrderItem;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayManager;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.utils.ClickUtils;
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
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import okhttp3.HttpUrl;
import payment.PayConstants2;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingPayActivityTest {
    private TestBackend backend;
    /**
     * The flag is set by any recharge notice during a test; tearDown removes the observer so that
     * it does not outlive the test.
     */
    private final Observer recharged = (Observable o, Object arg) -> rechargeNotified = true;
    private boolean rechargeNotified;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        // ClickUtils (a process-wide map) refuses a second pay screen within 2 s; each test is a fresh start.
        Field last = ClickUtils.class.getDeclaredField("LAST");
        last.setAccessible(true);
        ((java.util.Map<?, ?>) last.get(null)).clear();
        // The answer holds one channel, whose PayCode 12 and PayType 2 reappear as payCode and
        // payType on the order request.
        backend.answer(40080, "{\"StatusCode\":10000,\"ResponseObject\":[{\"Channels\":[{\"PayCode\":12,\"PayType\":2,\"PayId\":7}]}]}");
        boolean[] loaded = new boolean[1];
        PayManager.getInstance().requestGetDynamicKey("1", new com.fenberen.pay.base.IDynamicListener() {
            public void onSuccess() { loaded[0] = true; }
            public void onFail() { }
        });
        // The dynamic key must load within 10 s, before any screen is started.
        assertTrue(Main.idleUntil(() -> loaded[0], 10000));
        PayManager.getInstance().setUserId("9001");
        GoogleRechargeObservable.getInstance().addObserver(recharged);
    }

    @After
    public void tearDown() throws Exception {
        GoogleRechargeObservable.getInstance().deleteObserver(recharged);
        backend.close();
    }

    private ShadowActivity start() throws Exception {
        // The assertions trace these extras: coin_499 and 8 go into the order request, and
        // coin_499 and 31 come back in the result intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GooglePlayBillingPayActivity.class)
                .putExtra("itemId", "coin_499").putExtra("money", "4.99").putExtra("configId", "31")
                .putExtra("couponId", "8").putExtra("pay_source", "reader");
        ActivityController<GooglePlayBillingPayActivity> c = Robolectric.buildActivity(GooglePlayBillingPayActivity.class, intent).create();
        ShadowActivity shadow = shadowOf(c.get());
        // The screen ends on its own. start returns once the screen is finishing, or fails after
        // 10 s.
        assertTrue(Main.idleUntil(() -> c.get().isFinishing(), 10000));
        return shadow;
    }

    @Test
    public void orderIsCreatedAndTheCancelledFlowReturnsTheParametersUnpaid() throws Exception {
        // A successful order: its Parameter cd42 becomes the order id, and its JumpUrl is stored
        // under FIELD_JUMP_URL_GOOGLE.
        backend.answer(40081, "{\"StatusCode\":10000,\"ResponseObject\":[{\"Parameter\":\"cd42\",\"JumpUrl\":\"https://pay.example/j\"}]}");
        ShadowActivity shadow = start();

        HttpUrl order = backend.request(40081).getRequestUrl();
        assertEquals("12", order.queryParameter("payCode"));
        assertEquals("2", order.queryParameter("payType"));
        assertEquals("coin_499", order.queryParameter("itemId"));
        assertEquals("8", order.queryParameter("couponId"));
        assertEquals("https://pay.example/j", PreferenceHelper.getPreferences().getString("FIELD_JUMP_URL_GOOGLE", ""));
        // the billing stand-in ends the flow as USER_CANCELED
        assertEquals(PayConstants2.RESULT_ERROR_CODE, shadow.getResultCode());
        assertEquals("coin_499", shadow.getResultIntent().getStringExtra("itemId"));
        assertEquals("31", shadow.getResultIntent().getStringExtra("configId"));
        assertTrue(!rechargeNotified);
    }

    @Test
    public void aFailedOrderStartsNoPurchase() throws Exception {
        // StatusCode 10001 instead of 10000 fails the order, so no purchase starts and no jump URL
        // is stored.
        backend.answer(40081, "{\"StatusCode\":10001,\"Description\":\"no\",\"ResponseObject\":[]}");
        ShadowActivity shadow = start();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadow.getResultCode());
        // The empty default shows that nothing was written under the key.
        assertEquals("", PreferenceHelper.getPreferences().getString("FIELD_JUMP_URL_GOOGLE", ""));
        assertTrue(!rechargeNotified);
    }

    @Test
    public void aPaidPurchaseIsKeptLocallyForRepairWhenPlayCannotConsumeIt() throws Exception {
        backend.answer(40081, "{\"StatusCode\":10000,\"ResponseObject\":[{\"Parameter\":\"cd42\",\"JumpUrl\":\"https://pay.example/j\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GooglePlayBillingPayActivity.class)
                .putExtra("itemId", "coin_499").putExtra("money", "4.99").putExtra("configId", "31").putExtra("couponId", "8");
        // Only create is run here. The looper is then stepped by hand so that the Play answer can
        // arrive before the flow ends.
        GooglePlayBillingPayActivity activity = Robolectric.buildActivity(GooglePlayBillingPayActivity.class, intent).create().get();
        Field orderId = GooglePlayBillingPayActivity.class.getDeclaredField("orderId");
        orderId.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper one task at a time until the activity's orderId is set or 10 s
        // pass, sleeping 10 ms whenever nothing is queued.
        while (orderId.get(activity) == null && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            else Thread.sleep(10);
        }
        // The test (not the app) makes Play answer paid: the purchase comes back before the flow ends.
        Field managerField = GooglePlayBillingPayActivity.class.getDeclaredField("mPlayBillingManager");
        managerField.setAccessible(true);
        // Reflection builds a BillingResult from its declared (int, String) constructor, with code
        // 0 and an empty message.
        Constructor<BillingResult> ok = BillingResult.class.getDeclaredConstructor(int.class, String.class);
        ok.setAccessible(true);
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"coin_499\",\"purchaseToken\":\"tok1\","
                + "\"purchaseState\":0,\"obfuscatedAccountId\":\"cd42\"}", "sig");
        ((PlayBillingManager) managerField.get(activity)).onPurchasesUpdated(ok.newInstance(0, ""), Collections.singletonList(purchase));

        assertTrue(Main.idleUntil(activity::isFinishing, 10000));
        // The order is saved on the network executor, which may finish after the screen does.
        OrderItem[] saved = new OrderItem[1];
        long saveEnd = System.currentTimeMillis() + 10000;
        while (saved[0] == null && System.currentTimeMillis() < saveEnd) {
            // Each read runs on a new thread that is joined, which keeps the database query off
            // the test thread. The read is retried every 50 ms for up to 10 s.
            Thread reader = new Thread(() -> saved[0] = OrderDBExecutor.getInstance().getOrderByPurchase(purchase));
            reader.start();
            reader.join();
            if (saved[0] == null) Thread.sleep(50);
        }
        // The saved order keeps the order id, the jump URL, configId 31 and couponId 8 for later
        // repair.
        assertEquals("cd42", saved[0].cdOrderId);
        assertEquals("https://pay.example/j", saved[0].jumpUrl);
        assertEquals("31", saved[0].configId);
        assertEquals("8", saved[0].couponId);
        // Even with a paid purchase, the screen returns RESULT_CANCELED and no recharge is
        // announced.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(!rechargeNotified);
    }
}
