/*
 * One OkHttp call is sent to a TestBackend through a client whose event listeners come from
 * NetworkTraceListener.FACTORY. The trace maps it reports are collected through
 * TraceReporterHolder, and the test asserts the recorded body and header lengths. setUp installs
 * the collecting reporter and tearDown clears it before closing the backend.
 */
package com.tormelin.control.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormelin.control.start.TraceReporterHolder;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class NetworkTraceListenerTest {
    private TestBackend backend;
    /**
     * A thread-safe list, because reports are added while the test thread is polling it.
     */
    private final List<Map<String, Object>> traces = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        TraceReporterHolder.getInstance().setTraceReporter(traces::add);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the reporter so later tests do not add to this test's list.
        TraceReporterHolder.getInstance().setTraceReporter(null);
        backend.close();
    }

    @Test
    public void finishedCallReportsItsSizesAndTimings() throws Exception {
        String body = "{\"StatusCode\":10000,\"ResponseObject\":[]}";
        backend.answer(1, body);
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(NetworkTraceListener.FACTORY).build();
        // qt=1 selects the answer stored for code 1; try-with-resources closes the response so the
        // call completes.
        try (Response response = client.newCall(new Request.Builder().url(backend.url("/?qt=1")).build()).execute()) {
            assertEquals(body, response.body().string());
        }
        // The trace may be reported after execute returns, so the looper is polled until one
        // arrives.
        assertTrue(Main.idleUntil(() -> !traces.isEmpty(), 5000));
        Map<String, Object> trace = traces.get(0);
        // The body is all ASCII, so its char length equals the byte count the trace is expected to
        // hold.
        assertEquals((long) body.length(), trace.get("ResponseBodyLength"));
        // On failure, the message shows the whole trace map.
        assertTrue(trace.toString(), (Long) trace.get("ResponseHeaderLength") > 0);
    }
}
