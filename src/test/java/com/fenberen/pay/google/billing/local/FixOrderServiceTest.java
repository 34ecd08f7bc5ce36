/*
 * Tests that FixOrderService re-sends stored Google Play orders to the pay server named in each
 * order's jumpUrl, then prunes the local order store according to the server's reply. Each test
 * saves OrderItem rows through OrderDBExecutor on a worker thread. It then starts the service with
 * a fixStartPosition extra and waits until the service stops itself. Finally it checks the
 * requests the backend recorded and the rows left in the store. In these tests a reply with code 0
 * removes the row, a reply with code 3 keeps it, and a row with an empty cdOrderId is never
 * posted.
 */
package com.fenberen.pay.google.billing.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FixOrderServiceTest {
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
     * Runs work on a new thread and blocks on task.get() for its result, so store calls happen off
     * the test's main thread; anything work throws comes back wrapped in an ExecutionException.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        return task.get();
    }

    /**
     * Derives every id from token: "tokA" gives orderId "GPA.tokA" and a purchaseInfo JSON
     * carrying that same orderId and purchaseToken, which is what the store lookup in the first
     * test is rebuilt from.
     */
    private OrderItem order(String token, String cdOrderId) {
        OrderItem item = new OrderItem();
        item.purchaseToken = token;
        item.orderId = "GPA." + token;
        item.cdOrderId = cdOrderId;
        // the pay server of the order, here the test backend (answers by its qt)
        item.jumpUrl = backend.url("/notify?qt=777");
        item.purchaseInfo = "{\"orderId\":\"GPA." + token + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
        item.signature = "sig";
        // State 2 is the status the second test queries with getOrdersByStatus(2) to find rows
        // that survived the run.
        item.state = 2;
        item.time = System.currentTimeMillis();
        return item;
    }

    /**
     * Drives the service through create and startCommand, then idles up to 20000 ms until it has
     * called stopSelf; returns false if that never happens within the time.
     */
    private boolean runFix(String position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FixOrderService.class).putExtra("fixStartPosition", position);
        ServiceController<FixOrderService> c = Robolectric.buildService(FixOrderService.class, intent).create().startCommand(0, 1);
        return Main.idleUntil(() -> org.robolectric.Shadows.shadowOf(c.get()).isStoppedBySelf(), 20000);
    }

    @Test
    public void aConsumedOrderIsCommittedToItsPayServerAndRemoved() throws Exception {
        backend.answer(777, "{\"code\":0}");
        OrderItem item = order("tokA", "cd7");
        offMain(() -> { OrderDBExecutor.getInstance().saveOrder(item); return null; });

        assertTrue(runFix("2"));
        RecordedRequest commit = backend.request(777);
        assertEquals("POST", commit.getMethod());
        String body = commit.getBody().readUtf8();
        assertTrue(body, body.contains("orderId=cd7") && body.contains("gpOrderId=GPA.tokA"));
        // A Purchase rebuilt from the same purchaseInfo and signature finds nothing, showing that
        // the committed row was deleted.
        assertNull(offMain(() -> OrderDBExecutor.getInstance().getOrderByPurchase(new com.android.billingclient.api.Purchase(item.purchaseInfo, "sig"))));
    }

    @Test
    public void aRefusedCommitKeepsTheOrderAndAnOrderWithoutAppIdIsNotSent() throws Exception {
        backend.answer(777, "{\"code\":3}");
        OrderItem refused = order("tokB", "cd8");
        OrderItem noId = order("tokC", "");
        offMain(() -> { OrderDBExecutor.getInstance().saveOrder(refused); OrderDBExecutor.getInstance().saveOrder(noId); return null; });

        assertTrue(runFix("6"));
        // Two orders were saved but only one post reached qt 777, because the order with an empty
        // cdOrderId was not sent.
        assertEquals(1, backend.requests.stream().filter(r -> "777".equals(r.getRequestUrl().queryParameter("qt"))).count());
        List<OrderItem> left = offMain(() -> OrderDBExecutor.getInstance().getOrdersByStatus(2));
        // Both rows are still in state 2: the refused one and the unsent one.
        assertEquals(2, left.stream().filter(o -> o.purchaseToken.equals("tokB") || o.purchaseToken.equals("tokC")).count());
    }
}
