/*
 * Tests AnalyticsRequest, which posts events to the backend under qt 3500, and AnalyticsReporter,
 * which passes the user id, send id and events to SensorsData. The backend answers 3500 with a
 * success body, and each posting test idles up to 10000 ms until the request arrives. In these
 * calls the event name becomes the action query parameter and the first value becomes S0 in the
 * URL; the later values go into the form body.
 */
package com.tormelin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Analytics events, to the backend (3500) and to the SensorsData layer. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRequestTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        backend.answer(3500, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void eventIsPostedTo3500WithActionAndFields() throws Exception {
        // Here "unit1" becomes S0, "rewardAdLoad" S1, and "1200" and "3" become F0 and F1.
        AnalyticsRequest.send("rewardAdLoadTime", "unit1", "rewardAdLoad", "1200", "3");
        assertTrue(Main.idleUntil(() -> backend.request(3500) != null, 10000));
        RecordedRequest request = backend.request(3500);
        assertEquals("POST", request.getMethod());
        assertEquals("rewardAdLoadTime", request.getRequestUrl().queryParameter("action"));
        assertEquals("unit1", request.getRequestUrl().queryParameter("S0"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("S1=rewardAdLoad") && body.contains("F0=1200") && body.contains("F1=3"));
    }

    @Test
    public void reportsTheUserAndTheSendIdReachTheSensorsDataLayer() throws Exception {
        // The checks below run with no idling, so these calls must reach SensorsData before they
        // return.
        AnalyticsReporter.setUserId("42");
        AnalyticsReporter.setSendId("s-7");
        HashMap<String, Object> props = new HashMap<>();
        props.put("book_id", "77");
        AnalyticsReporter.reportEvent("AddToBookshelf", props);
        AnalyticsReporter.reportClickPositionId(40010200L);

        SensorsDataAPI sensors = SensorsDataAPI.sharedInstance();
        assertEquals("42", sensors.getLoginId());
        assertEquals("s-7", sensors.getSuperProperties().optString("sendid"));
        List<String> seen = new ArrayList<>();
        for (SensorsDataAPI.TrackedEvent e : sensors.getTrackedEvents()) {
            seen.add(e.eventName + " " + e.properties);
        }
        // Properties are compared as JSON text, so book_id must arrive as the string "77".
        assertTrue(seen.toString(), seen.contains("AddToBookshelf {\"book_id\":\"77\"}"));
        // The click position is recorded under "position" as a number, not a string.
        assertTrue(seen.toString(), seen.contains("Click {\"position\":40010200}"));
    }

    @Test
    public void overlongS0IsCutInTheUrlAndSentWholeAsS00() throws Exception {
        StringBuilder s0 = new StringBuilder();
        // S0 is 620 characters long: the URL keeps only the first 500, and the full 620 are posted
        // in the body as S00.
        for (int i = 0; i < 620; i++) s0.append('a');
        AnalyticsRequest.send("longEvent", s0.toString());
        assertTrue(Main.idleUntil(() -> backend.request(3500) != null, 10000));
        RecordedRequest request = backend.request(3500);
        assertEquals(500, request.getRequestUrl().queryParameter("S0").length());
        assertTrue(request.getBody().readUtf8().contains("S00=" + s0));
    }
}
