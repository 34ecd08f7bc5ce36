package com.cd.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import adtimeout.AdTimeout;

/**
 * The ad-status answer the launch waits for. The request itself goes to fixed off-machine
 * hosts (api-*.example, then a 203.0.113.x retry), so it is not sent here; the time-out path and the
 * decision with no status at hand are.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsControlTest {
    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // the once-per-process flag, so that this test sees the first result
        Field f = AdsControl.class.getDeclaredField("callbackNotified");
        f.setAccessible(true);
        ((AtomicBoolean) f.get(null)).set(false);
    }

    @Test
    public void aTimeOutReachesTheWaitingCallbackOnceAndNoStatusMeansNoFunAd() {
        List<Boolean> results = new ArrayList<>();
        AdsControl.INSTANCE.setCallback(results::add);
        AdTimeout.INSTANCE.onTimeout();
        AdsControl.INSTANCE.notifyCallback(false);
        assertEquals(Arrays.asList(true), results);

        assertFalse(AdsControl.INSTANCE.hasFunAdReady());
        assertFalse(AdsControl.INSTANCE.isInitAd());
        assertFalse(AdsControl.INSTANCE.loadAdFallback());
        AdsControl.INSTANCE.setCallback(null);
    }
}
