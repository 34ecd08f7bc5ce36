/*
 * Tests ViewAdvertiseWareHouse loading native ad views for a list of spots in a freshly set-up
 * Activity, and AdvertiseFactory.configAdvertise filling a container. Spots are tried one after
 * another, and only the last failure is passed to the requester's callback. A paused warehouse
 * starts nothing until resume, and with ads disabled requestAd returns null. setUp initialises the
 * factory, idles 300 ms and builds the activity and a new warehouse. tearDown re-enables ads.
 */
package com.tormelin.advertise.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseCallback;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.AdvertiseResult;
import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Native and banner ad views through the view ad warehouse and the AdMob view loaders. */
@RunWith(RobolectricTestRunner.class)
public class ViewAdvertiseWareHouseTest {
    private Activity activity;
    private ViewAdvertiseWareHouse house;
    private final List<AdvertiseResult> loaded = new ArrayList<>();
    private final List<AdvertiseError> errors = new ArrayList<>();
    /**
     * Collects every load and error delivered for requests made with it; the lists start empty for
     * each test.
     */
    private final AdvertiseCallback<AdvertiseResult> callback = new AdvertiseCallback<AdvertiseResult>() {
        @Override
        public void onAdLoad(AdvertiseResult content) {
            loaded.add(content);
        }

        @Override
        public void onAdError(AdvertiseError error) {
            errors.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        AdvertiseFactory.init();
        Main.idleUntil(() -> false, 300);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets its own warehouse bound to the activity just set up.
        house = new ViewAdvertiseWareHouse(activity);
    }

    @After
    public void tearDown() {
        AdvertiseFactory.setEnable(true);
    }

    @Test
    public void nativeSpotsAreTriedInTurnAndTheLastFailureReachesTheRequester() throws Exception {
        // TopOn is listed first, yet only the AdMob error reaches the callback, so the earlier
        // spot's failure is not reported.
        List<AdvertiseHelper2.AdItem> spots = Arrays.asList(
                new AdvertiseHelper2.AdItem(AdSdkType.TOP_ON, AdType.NATIVE, "t-n"),
                new AdvertiseHelper2.AdItem(AdSdkType.ADMOB, AdType.NATIVE, "a-n"));
        house.requestAd(spots, new Bundle(), callback);
        assertTrue(Main.idleUntil(() -> !errors.isEmpty(), 3000));
        assertEquals(1, errors.size());
        assertEquals("a-n", errors.get(0).adUnitId);
        assertEquals(AdSdkType.ADMOB, errors.get(0).adSdkType);
        assertEquals(3, errors.get(0).errorCode);
        assertTrue(loaded.isEmpty());
        // The failed spots leave nothing cached.
        assertTrue(!house.hasCachedAd(spots));
    }

    @Test
    public void pausedWarehouseStartsNothingUntilResumedAndDisabledAdsGiveNoRequest() throws Exception {
        List<AdvertiseHelper2.AdItem> spots = Arrays.asList(new AdvertiseHelper2.AdItem(AdSdkType.ADMOB, AdType.NATIVE, "a-p"));
        // While paused, the request produces no error during 500 ms of idling; after resume the
        // AdMob failure arrives.
        house.pause();
        house.requestAd(spots, null, callback);
        Main.idleUntil(() -> false, 500);
        assertTrue(errors.isEmpty());
        house.resume();
        assertTrue(Main.idleUntil(() -> !errors.isEmpty(), 3000));
        assertEquals("a-p", errors.get(0).adUnitId);

        AdvertiseFactory.setEnable(false);
        // With ads disabled, requestAd returns null instead of starting a request.
        assertNull(house.requestAd(spots, null, callback));
    }

    @Test
    public void nativeAdConfiguredIntoAContainerReportsItsFailureAndAddsNoView() throws Exception {
        // The container is the activity's content view, so an added ad view would show up as its
        // child.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<AdvertiseError> seen = new ArrayList<>();
        AdvertiseCallback<AdvertiseResult> listener = seen::add;
        assertTrue(AdvertiseFactory.getApi().configAdvertise(container, AdSdkType.ADMOB, AdType.NATIVE, "a-c",
                new Bundle(), listener));
        assertTrue(Main.idleUntil(() -> !seen.isEmpty(), 3000));
        assertEquals("a-c", seen.get(0).adUnitId);
        // After the failure the container still has no children.
        assertEquals(0, container.getChildCount());
    }
}
