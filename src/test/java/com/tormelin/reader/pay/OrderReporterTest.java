/*
 * Checks OrderReporter.fetchOrders: it asks request 40062 for pending orders and, only when that
 * reply succeeds and lists items, uploads them through request 40066, passing the reply's
 * lastSendOrderTime along. The second test covers the two cases with no upload, an empty item list
 * and a failed status.
 */
package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderReporterTest {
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
    public void pendingOrdersAreUploadedWithTheLastSendTime() throws Exception {
        // One pending item and a lastSendOrderTime of 1700000000, which the upload request is
        // expected to repeat.
        backend.answer(40062, "{\"StatusCode\":10000,\"ResponseObject\":[{\"lastSendOrderTime\":1700000000,\"items\":[{\"itemcount\":4.99}]}]}");
        backend.answer(40066, "{\"StatusCode\":10000,\"ResponseObject\":[]}");
        OrderReporter.fetchOrders();
        assertTrue(Main.idleUntil(() -> backend.request(40066) != null, 10000));
        // The value from the 40062 reply comes back as the LastSendOrderTime query parameter, with
        // a capital L.
        assertEquals("1700000000", backend.request(40066).getRequestUrl().queryParameter("LastSendOrderTime"));
    }

    @Test
    public void noUploadWithoutPendingOrdersOrOnAnErrorStatus() throws Exception {
        // A success status with an empty items list must not start an upload.
        backend.answer(40062, "{\"StatusCode\":10000,\"ResponseObject\":[{\"lastSendOrderTime\":5,\"items\":[]}]}");
        OrderReporter.fetchOrders();
        assertTrue(Main.idleUntil(() -> backend.request(40062) != null, 10000));
        // Items are present this time but the status is 10001, so the failure path is the one
        // under test.
        backend.answer(40062, "{\"StatusCode\":10001,\"ResponseObject\":[{\"lastSendOrderTime\":5,\"items\":[{\"itemcount\":1}]}]}");
        // Recorded requests are cleared so the next check sees only the second fetch, not the
        // first one.
        backend.requests.clear();
        OrderReporter.fetchOrders();
        assertTrue(Main.idleUntil(() -> backend.request(40062) != null, 10000));
        // A condition that is never true makes idleUntil just run the main looper for 500 ms,
        // giving any 40066 request time to go out.
        Main.idleUntil(() -> false, 500);
        assertNull(backend.request(40066));
    }
}
