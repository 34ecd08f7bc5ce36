/*
 * Checks how the ANR switch in a saved Shennong answer, together with the count of failed config
 * requests, decides isAnrOpen once the config is read again. The shared INSTANCE keeps state
 * between tests, so setUp clears its preferences handle and tearDown saves an answer with an empty
 * data list.
 */
package com.tormelin.shennong.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ANR switch from the Shennong answer, as the next process start reads it back. */
@RunWith(RobolectricTestRunner.class)
public class SnServerConfigTest {
    private static final String ANR_ON = "{\"data\":[{\"type\":\"anr\",\"funStatus\":1}]}";
    private static final String ANR_OFF = "{\"data\":[{\"type\":\"anr\",\"funStatus\":0}]}";
    private final SnServerConfig config = SnServerConfig.INSTANCE;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        config.setMSharedPreferences(null);
    }

    @After
    public void tearDown() {
        config.saveConfigs("{\"data\":[]}");
    }

    /** What ApplicationReader.loadAnrConfig does at the next start. */
    private boolean anrOpenAfterRestart() {
        // Clearing the loaded flag before loadConfigs makes the saved values be read again, as at
        // a new process start.
        config.setConfigLoaded(false);
        config.loadConfigs();
        return config.isAnrOpen();
    }

    @Test
    public void theAnswerSwitchesTheMonitorOffAndOnAgain() {
        config.saveConfigs(ANR_OFF);
        assertFalse(anrOpenAfterRestart());
        config.saveConfigs(ANR_ON);
        assertTrue(anrOpenAfterRestart());
    }

    @Test
    public void failuresBeforeAGoodAnswerDoNotCountAfterIt() {
        config.saveConfigs(ANR_ON);
        // Five failures stay within the limit that the last test crosses with six. The good answer
        // saved next starts the count again, so one more failure after it still leaves the monitor
        // on.
        for (int i = 0; i < 5; i++) {
            config.incRequestFailCount();
        }
        config.saveConfigs(ANR_ON);
        config.incRequestFailCount();
        assertTrue(anrOpenAfterRestart());
    }

    @Test
    public void moreThanFiveFailedRequestsSwitchTheMonitorOff() {
        config.saveConfigs(ANR_ON);
        // Six failures, one more than the five the monitor tolerates, switch it off after a
        // restart.
        for (int i = 0; i < 6; i++) {
            config.incRequestFailCount();
        }
        assertFalse(anrOpenAfterRestart());
    }
}
