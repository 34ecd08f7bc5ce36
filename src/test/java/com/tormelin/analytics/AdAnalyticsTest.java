package com.tormelin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.commonlib.analytics.SaAnalyticsWrapper;
import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * I5: ad events as the analytics SDK receives them. The SDK binding the wrapper looks up
 * (SaAnalyticsImpl) is not in the tree, so the test puts a recording one in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAnalyticsTest {
    private final Map<String, Map<String, Object>> events = new ConcurrentHashMap<>();
    private Field saApi;
    private Object oldApi;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        saApi = SaAnalyticsWrapper.class.getDeclaredField("saApi");
        saApi.setAccessible(true);
        oldApi = saApi.get(SaAnalyticsWrapper.getInstance());
        Class<?> api = saApi.getType();
        saApi.set(SaAnalyticsWrapper.getInstance(), Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> {
                    if (method.getName().equals("reportEvent") && args.length == 2 && args[1] instanceof Map) {
                        events.put((String) args[0], new HashMap<>((Map<String, Object>) args[1]));
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        saApi.set(SaAnalyticsWrapper.getInstance(), oldApi);
    }

    @Test
    public void adShowCarriesTheAdFieldsLoadTimeAndSensorsData() throws Exception {
        AdvertiseInfo info = new AdvertiseInfo(AdSdkType.ADMOB, AdType.REWARDED_VIDEO, "app", "unit-9");
        AdAnalytics.reportAdShowDetailed(activity, info, 12, "{\"book_id\":\"77\"}", 500);
        assertTrue(Main.idleUntil(() -> events.containsKey("ADShow"), 3000));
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
        AdAnalytics.reportAdExposureFromAction(activity, "ndaction:readonline(bookid=1)");
        AdAnalytics.reportAdExposureFromAction(activity,
                "ndaction:requestadvertise(adpositionid=34&sensorsdata=%7B%22s%22%3A%221%22%7D)");
        assertTrue(Main.idleUntil(() -> events.containsKey("ADPositionExposure"), 3000));
        Map<String, Object> e = events.get("ADPositionExposure");
        assertEquals(34, e.get("ad_position_id"));
        assertEquals("1", e.get("s"));
        assertFalse(e.containsKey("ad_platform"));
        assertEquals(1, events.size());
    }

    @Test
    public void revenueEventCarriesTheRevenueOfThePaidEvent() throws Exception {
        AdvertiseInfo info = new AdvertiseInfo(AdSdkType.TOP_ON, AdType.NATIVE, "app", "unit-n");
        info.revenueInfo = new HashMap<>();
        info.revenueInfo.put("valueMicrosSa", 1230000L);
        info.revenueInfo.put("currencyCode", "USD");
        AdAnalytics.reportAdRevenue(activity, info, 5);
        assertTrue(Main.idleUntil(() -> events.containsKey("ADRevenueAction"), 3000));
        Map<String, Object> e = events.get("ADRevenueAction");
        assertEquals("TopOn", e.get("ad_platform"));
        assertEquals(1230000L, e.get("ad_revenue"));
        assertEquals("USD", e.get("ad_currency_code"));
        assertEquals("null", e.get("ad_revenue_category"));
    }
}
