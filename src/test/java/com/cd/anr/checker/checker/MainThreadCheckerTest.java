/*
 * Runs MainThreadChecker on a slow message against ANR switches saved from a server answer, and
 * catches what it reports through the Shennong report callback. setUp installs the callback before
 * it saves the answer. tearDown saves an empty list so the switches do not carry over to other
 * tests. One test passes three samples stuck in app code and expects a full-blocked report. The
 * other passes samples parked in MessageQueue.nativePollOnce, a main thread waiting for messages,
 * and expects no report.
 */
package com.cd.anr.checker.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.matrix.trace.data.StackTraceData;
import com.tormelin.shennong.ShennongCore;
import com.tormelin.shennong.config.SnServerConfig;
import com.tormelin.shennong.trace.IReportCallback;
import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Slow main-thread messages checked against the switches of the Shennong answer. */
@RunWith(RobolectricTestRunner.class)
public class MainThreadCheckerTest {
    /** The /downByDeviceId answer: ANR on, full-block check at 3.6 s over 3 samples, no exit. */
    private static final String ANSWER = "{\"data\":[{\"type\":\"anr\",\"funStatus\":1,\"commonMap\":"
            + "{\"mainThreadFullBlockedTime\":3600,\"stackSizeLimit\":3,\"isFinishMainThreadFullBlocked\":0}}]}";

    /**
     * The list is synchronized so that onReport can add to it from any thread while the test
     * thread polls it.
     */
    private final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        SnServerConfig.INSTANCE.setMSharedPreferences(null);
        ShennongCore.getInstance().setReportCallback(new IReportCallback() {
            @Override
            public int getAdType() {
                return 0;
            }

            @Override
            public boolean isSaReady() {
                return true;
            }

            @Override
            public void onReport(String msgId, Map<String, Object> map) {
                // Only anrTrace reports are kept, so no other message can make the list non-empty.
                if ("anrTrace".equals(msgId)) {
                    events.add(new Object[]{msgId, map});
                }
            }
        });
        SnServerConfig.INSTANCE.saveConfigs(ANSWER);
    }

    @After
    public void tearDown() {
        SnServerConfig.INSTANCE.saveConfigs("{\"data\":[]}");
    }

    private static List<StackTraceData> samples(String frame) {
        List<StackTraceData> stack = new ArrayList<>();
        // The three samples match the answer's stackSizeLimit of 3. Each has the same frame, with
        // times of 1000 to 1002 ms.
        for (int i = 0; i < 3; i++) {
            stack.add(new StackTraceData(frame, 1000L + i));
        }
        return stack;
    }

    @Test
    public void aMessageStuckOnOneFrameIsReportedAsFullBlocked() throws Exception {
        // A 5000 ms message is longer than the answer's 3600 ms mainThreadFullBlockedTime, and all
        // its samples sit on one frame.
        MainThreadChecker.INSTANCE.checkMainThread("msg-42", 1, 100L, 50L, 5000L, 0L,
                samples("at com.tormelin.reader.Slow.run(Slow.java:7)"));
        assertTrue(Main.idleUntil(() -> !events.isEmpty(), 5000));
        @SuppressWarnings("unchecked")
        Map<String, Object> event = (Map<String, Object>) events.get(0)[1];
        assertEquals("checkMainThreadFullBlocked", event.get("subtype"));
        // duration is the 5000 passed in, and the stack text carries the 3600 threshold from the
        // answer.
        assertEquals(5000L, event.get("duration"));
        assertTrue(String.valueOf(event.get("content")).startsWith("msg-42"));
        assertTrue(String.valueOf(event.get("stack")).contains("fullBlockedTime:3600"));
    }

    @Test
    public void aMainThreadWaitingForMessagesIsNotReported() throws Exception {
        MainThreadChecker.INSTANCE.checkMainThread("msg-43", 1, 100L, 50L, 5000L, 0L,
                samples("at android.os.MessageQueue.nativePollOnce(Native Method)"));
        // The result of this wait is ignored: the point is that the list is still empty after 500
        // ms.
        Main.idleUntil(() -> !events.isEmpty(), 500);
        assertTrue(events.isEmpty());
    }
}
