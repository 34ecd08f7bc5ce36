/*
 * Tests the ad events AdAnalytics sends to the SensorsData layer, and the paid-event maps built by
 * the AdMob and TopOn helpers. setUp records how many events SensorsDataAPI already holds.
 * tracked() reads only the events after that count whose names start with "AD", copying their
 * properties into the events map by name. Each test fires a report, idles up to 3000 ms until its
 * event appears, then checks the property values.
 */
package com.tormelin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.google.android.gms.ads.AdValue;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.admob.AdmobHelper;
import com.tormelin.advertise.toponadvertise.TopOnSdkConfig;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Ad events as they reach the SensorsData layer (its stand-in keeps what it is given). */
@RunWith(RobolectricTestRunner.class)
public class AdAnalyticsTest {
    /**
     * Latest properties for each event name; a later event with the same name replaces an earlier
     * one.
     */
    private final Map<String, Map<String, Object>> events = new ConcurrentHashMap<>();
    /**
     * Index into getTrackedEvents where this test's events begin.
     */
    private int seenBefore;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        seenBefore = SensorsDataAPI.sharedInstance().getTrackedEvents().size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Whether the event arrived since the test began; the events so far are then in events. */
    private boolean tracked(String eventName) {
        List<SensorsDataAPI.TrackedEvent> all = SensorsDataAPI.sharedInstance().getTrackedEvents();
        // Starting at seenBefore skips events that earlier tests left in the shared instance.
        for (SensorsDataAPI.TrackedEvent e : all.subList(seenBefore, all.size())) {
            if (!e.eventName.startsWith("AD")) continue;
            Map<String, Object> properties = new HashMap<>();
            // Each JSON property is copied with opt, which keeps its value type, so integers and
            // longs can be compared directly.
            for (Iterator<String> keys = e.properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, e.properties.opt(key));
            }
            events.put(e.eventName, properties);
        }
        return events.containsKey(eventName);
    }

    @Test
    public void adShowCarriesTheAdFieldsLoadTimeAndSensorsData() throws Exception {
        AdvertiseInfo info = new AdvertiseInfo(AdSdkType.ADMOB, AdType.REWARDED_VIDEO, "app", "unit-9");
        // Position 12, sensors JSON carrying book_id, and load time 500; the event is expected to
        // hold 500 as the Long requestTime and book_id flattened into its own properties.
        AdAnalytics.reportAdShowDetailed(activity, info, 12, "{\"book_id\":\"77\"}", 500);
        assertTrue(Main.idleUntil(() -> tracked("ADShow"), 3000));
        Map<String, Object> e = events.get("ADShow");
        assertEquals(12, e.get("ad_position_id"));
        assertEquals("AdMob", e.get("ad_platform"));
        assertEquals(AdAnalytics.adTypeCode(AdType.REWARDED_VIDEO), e.get("ad_type"));
        assertEquals("unit-9", e.get("ad_id"));
        assertEquals(500L, e.get("requestTime"));
        assertEquals("77", e.get("book_id"));
    }

    @Test
    public void onlyARequestAdvertiseActionCountsAsAnExposureWithItsPosition() throws Exception {
        // The readonline action makes no exposure event; the requestadvertise one does, carrying
        // adpositionid 34 and the percent-decoded sensorsdata JSON merged into its properties.
        AdAnalytics.reportAdExposureFromAction(activity, "ndaction:readonline(bookid=1)");
        AdAnalytics.reportAdExposureFromAction(activity,
                "ndaction:requestadvertise(adpositionid=34&sensorsdata=%7B%22s%22%3A%221%22%7D)");
        assertTrue(Main.idleUntil(() -> tracked("ADPositionExposure"), 3000));
        Map<String, Object> e = events.get("ADPositionExposure");
        assertEquals(34, e.get("ad_position_id"));
        assertEquals("1", e.get("s"));
        assertFalse(e.containsKey("ad_platform"));
        // Only one AD event arrived, so the first action produced none.
        assertEquals(1, events.size());
    }

    @Test
    public void revenueEventCarriesTheRevenueOfThePaidEvent() throws Exception {
        AdvertiseInfo info = new AdvertiseInfo(AdSdkType.TOP_ON, AdType.NATIVE, "app", "unit-n");
        info.revenueInfo = new HashMap<>();
        // valueMicrosSa 1230000 is expected back unchanged as ad_revenue, and currencyCode as
        // ad_currency_code.
        info.revenueInfo.put("valueMicrosSa", 1230000L);
        info.revenueInfo.put("currencyCode", "USD");
        AdAnalytics.reportAdRevenue(activity, info, 5);
        assertTrue(Main.idleUntil(() -> tracked("ADRevenueAction"), 3000));
        Map<String, Object> e = events.get("ADRevenueAction");
        assertEquals("TopOn", e.get("ad_platform"));
        assertEquals(1230000L, e.get("ad_revenue"));
        assertEquals("USD", e.get("ad_currency_code"));
        // With no category given, the event carries the string "null".
        assertEquals("null", e.get("ad_revenue_category"));
    }

    @Test
    public void paidEventValuesNameTheAdTypeAsTheirFormat() {
        AdvertiseInfo info = new AdvertiseInfo(AdSdkType.ADMOB, AdType.BANNER, "app", "unit-b");
        // Both mappers set adFormat to the AdType name: BANNER here and NATIVE for TopOn.
        assertEquals("BANNER", AdmobHelper.INSTANCE.buildPaidEventParams(info, new AdValue(0, "USD", 2500L), null).get("adFormat"));
        assertEquals("NATIVE", TopOnSdkConfig.ImpressionDataMapper.INSTANCE.map(new ATAdInfo(), AdType.NATIVE).get("adFormat"));
    }
}
