/*
 * Tests how AdvertiseFactory routes ad requests to AdMob and TopOn and how load failures come back
 * to the caller. setUp initialises the factory and idles the main looper for 300 ms. tearDown
 * turns ads back on, because one test switches them off through the static factory.
 * requestAdvertise returns whether a network took the request. Taken requests report their failure
 * through the callback or listener, which each test polls for up to 3000 ms.
 */
package com.tormelin.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The networks found through ServiceLoader (AdMob, TopOn) and the factory's routing. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseFactoryTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        AdvertiseFactory.init();
        // The condition is never true, so this simply runs the looper for the whole 300 ms.
        Main.idleUntil(() -> false, 300); // AdMob's init completes on the main looper
    }

    @After
    public void tearDown() {
        AdvertiseFactory.setEnable(true);
    }

    @Test
    public void admobRewardedRequestIsRoutedAndItsLoadFailureReachesTheCaller() throws Exception {
        assertTrue(AdvertiseFactory.hasInit());
        AtomicReference<AdvertiseError> error = new AtomicReference<>();
        boolean taken = AdvertiseFactory.getApi().requestAdvertise(app, AdSdkType.ADMOB, AdType.REWARDED_VIDEO,
                "unit-r", new Bundle(), (AdvertiseCallback<AdContent>) error::set);
        assertTrue(taken);
        assertTrue(Main.idleUntil(() -> error.get() != null, 3000));
        assertEquals(AdSdkType.ADMOB, error.get().adSdkType);
        assertEquals(AdType.REWARDED_VIDEO, error.get().adType);
        assertEquals("unit-r", error.get().adUnitId);
        assertEquals(3, error.get().errorCode); // the SDK's no-fill, not the 9999 "not inited"
    }

    @Test
    public void admobInterstitialFailureReachesTheCaller() throws Exception {
        AtomicReference<AdvertiseError> error = new AtomicReference<>();
        assertTrue(AdvertiseFactory.getApi().requestAdvertise(app, AdSdkType.ADMOB, AdType.INTERSTITIAL,
                "unit-i", null, (AdvertiseCallback<AdContent>) error::set));
        assertTrue(Main.idleUntil(() -> error.get() != null, 3000));
        assertEquals(AdType.INTERSTITIAL, error.get().adType);
        assertEquals("unit-i", error.get().adUnitId);
    }

    @Test
    public void topOnRewardedRequestReachesTopOnAndItsFailureTheListener() throws Exception {
        AtomicReference<AdvertiseError> error = new AtomicReference<>();
        // Typed as AdListener<AdResult>, the same method reference selects the listener form of
        // requestAdvertise that TopOn accepts.
        AdListener<AdResult> listener = error::set;
        assertTrue(AdvertiseFactory.getApi().requestAdvertise(app, AdSdkType.TOP_ON, AdType.REWARDED_VIDEO,
                "unit-t", new Bundle(), listener));
        assertTrue(Main.idleUntil(() -> error.get() != null, 3000));
        assertEquals(AdSdkType.TOP_ON, error.get().adSdkType);
        assertEquals("unit-t", error.get().adUnitId);
    }

    @Test
    public void unsupportedOrSwitchedOffRequestsAreNotTaken() throws Exception {
        AtomicReference<AdvertiseError> error = new AtomicReference<>();
        AdvertiseCallback<AdContent> callback = error::set;
        // TopOn serves no interstitials and no AdvertiseCallback-style requests
        assertFalse(AdvertiseFactory.getApi().requestAdvertise(app, AdSdkType.TOP_ON, AdType.INTERSTITIAL,
                "u", null, callback));
        // isSupport answers false for MAX rewarded video.
        assertFalse(AdvertiseFactory.getApi().isSupport(AdSdkType.MAX, AdType.REWARDED_VIDEO));
        // Once ads are switched off, even a supported AdMob rewarded request is refused.
        AdvertiseFactory.setEnable(false);
        assertFalse(AdvertiseFactory.getApi().requestAdvertise(app, AdSdkType.ADMOB, AdType.REWARDED_VIDEO,
                "u", null, callback));
        // Idles 300 ms to show that neither refused request later calls back with an error.
        Main.idleUntil(() -> error.get() != null, 300);
        assertEquals(null, error.get());
    }
}
