/*
 * Tests RewardAdvertiseWareHouse, a singleton that loads a list of rewarded units one after
 * another and keeps loaded ads in a cache whose unit ids getCachedIds lists. Because the instance
 * is shared, setUp clears the cache and installs a callback that collects loads and errors into
 * lists. tearDown removes the callback and clears the cache again. The tests cover per-unit
 * failures arriving in queue order, a unit the network does not support being reported and
 * skipped, and a cached ad being handed over without a load or taken out by pollBestAd.
 */
package com.tormelin.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The queue of reward units, one load at a time, with its cache. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdvertiseWareHouseTest {
    /**
     * getInstance returns the shared object, so cache and callback from an earlier test survive
     * unless setUp and tearDown reset them.
     */
    private final RewardAdvertiseWareHouse house = RewardAdvertiseWareHouse.getInstance();
    private final List<AbstractRewardedAdvertise> loaded = new ArrayList<>();
    private final List<AdvertiseError> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        AdvertiseFactory.init();
        Main.idleUntil(() -> false, 300);
        house.clearCache();
        house.setCallback(new AdvertiseCallback<AbstractRewardedAdvertise>() {
            @Override
            public void onAdLoad(AbstractRewardedAdvertise content) {
                loaded.add(content);
            }

            @Override
            public void onAdError(AdvertiseError error) {
                errors.add(error);
            }
        });
    }

    @After
    public void tearDown() {
        house.clearCallback(null);
        house.clearCache();
    }

    /**
     * Every item is a rewarded-video spot; only the network and the unit id vary.
     */
    private static AdvertiseHelper2.AdItem item(AdSdkType sdk, String unit) {
        return new AdvertiseHelper2.AdItem(sdk, AdType.REWARDED_VIDEO, unit);
    }

    @Test
    public void eachQueuedUnitIsLoadedInTurnAndEveryFailureReachesTheCallback() throws Exception {
        house.prepareAdvertises(Arrays.asList(item(AdSdkType.ADMOB, "r-a"), item(AdSdkType.ADMOB, "r-b")), new Bundle());
        // Both AdMob units fail, and the two errors arriving in list order show the second unit
        // was tried after the first one ended.
        assertTrue(Main.idleUntil(() -> errors.size() == 2, 5000));
        assertEquals("r-a", errors.get(0).adUnitId);
        assertEquals("r-b", errors.get(1).adUnitId);
        // Code 3 is the network's own load failure, not a warehouse error.
        assertEquals(3, errors.get(0).errorCode);
        assertTrue(loaded.isEmpty());
        // After only failures, nothing is cached and no unit is still loading.
        assertTrue(house.getCachedIds().isEmpty());
        assertFalse(house.hasCachedAd(Arrays.asList(item(AdSdkType.ADMOB, "r-a"))));
        assertFalse(house.isPreloading("r-b"));
    }

    @Test
    public void aUnitNoNetworkTakesIsReportedNotSupportedAndTheNextIsTried() throws Exception {
        // The TopOn rewarded unit comes first, so its not-supported error is reported before the
        // AdMob unit is tried.
        house.prepareAdvertises(Arrays.asList(item(AdSdkType.TOP_ON, "t-1"), item(AdSdkType.ADMOB, "r-c")), null);
        assertTrue(Main.idleUntil(() -> errors.size() == 2, 5000));
        assertEquals("t-1", errors.get(0).adUnitId);
        assertEquals(AdvertiseError.ERROR_NOT_SUPPORTED, errors.get(0).errorCode);
        assertEquals("r-c", errors.get(1).adUnitId);
        assertEquals(3, errors.get(1).errorCode);
    }

    @Test
    public void aCachedUnitIsHandedOverWithoutALoadAndBestAdLeavesTheCache() throws Exception {
        // isExpired always returns false for this ad, so its age never decides whether the cache
        // can hand it out.
        AbstractRewardedAdvertise ad = new AbstractRewardedAdvertise() {
            @Override
            public boolean isExpired() {
                return false;
            }
        };
        ad.adSdkType = AdSdkType.ADMOB;
        ad.adType = AdType.REWARDED_VIDEO;
        ad.adUnitId = "r-cached";
        // The callback is taken off before cacheAd and put back only for the prepare step, so the
        // ad can reach loaded only through prepareAdvertises.
        AdvertiseCallback<AbstractRewardedAdvertise> cb = house.getCallback();
        house.clearCallback(cb);
        house.cacheAd(ad);
        assertEquals(Arrays.asList("r-cached"), house.getCachedIds());
        assertTrue(house.hasCachedAd(Arrays.asList(item(AdSdkType.ADMOB, "r-cached"))));

        house.setCallback(cb);
        // A unit already cached is handed to the callback as the same object, with no error, and
        // the cache is left empty.
        house.prepareAdvertises(Arrays.asList(item(AdSdkType.ADMOB, "r-cached")), null);
        assertTrue(Main.idleUntil(() -> loaded.size() == 1, 3000));
        assertSame(ad, loaded.get(0));
        assertTrue(errors.isEmpty());
        assertTrue(house.getCachedIds().isEmpty());

        house.clearCallback(cb);
        house.cacheAd(ad);
        // pollBestAd returns the cached ad for a matching item and removes it from the cache.
        assertSame(ad, house.pollBestAd(null, Arrays.asList(item(AdSdkType.ADMOB, "r-cached")), null));
        assertTrue(house.getCachedIds().isEmpty());
    }
}
