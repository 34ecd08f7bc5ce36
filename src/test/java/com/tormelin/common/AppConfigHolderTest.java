/*
 * Tests how AppConfigHolder fetches config 12041 and how it keeps the result. dropInstance clears
 * the static singleton by reflection before and after each test. Each getInstance then builds a
 * fresh holder, which has to load saved state the way a new process would. One test checks the
 * values of a good answer and that a new holder reads them back without fetching. The other checks
 * that an answer with a status other than 10000 leaves the earlier cached values in place.
 */
package com.tormelin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppConfigHolderTest {
    /**
     * The good answer has an interval of 30, a freeze time of 5 and a push action, and each is
     * checked after a fetch.
     */
    private static final String GOOD =
            "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"appOpenAdIntervalAndroid\":30,"
                    + "\"watchAdFreezeTime\":5,\"localPushDefaultAction\":\"ndaction:tobookstore()\"}]}";
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        dropInstance();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        dropInstance();
    }

    private static void dropInstance() throws Exception {
        Field f = AppConfigHolder.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The field is static, so the receiver is null; setting it to null forces getInstance to
        // build a new holder.
        f.set(null, null);
    }

    @Test
    public void fetchesConfig12041AndKeepsItForTheNextProcess() throws Exception {
        backend.answer(12041, GOOD);
        AppConfigHolder holder = AppConfigHolder.getInstance();
        holder.fetchConfig();
        assertTrue(Main.idleUntil(() -> holder.getAppOpenAdIntervalAndroid() == 30, 10000));
        assertNotNull(backend.request(12041));
        // The getter returns the answer's 5 as it is, and the test scales it to 5000.
        assertEquals(5000, holder.getConfig().getWatchAdFreezeTime() * 1000);

        // A new holder (next start) reads the saved answer before any fetch.
        dropInstance();
        // This holder never fetches, so its value comes from what the first holder saved.
        assertEquals("ndaction:tobookstore()", AppConfigHolder.getInstance().getConfig().localPushDefaultAction);
    }

    @Test
    public void failedStatusKeepsTheCachedConfig() throws Exception {
        backend.answer(12041, GOOD);
        AppConfigHolder first = AppConfigHolder.getInstance();
        first.fetchConfig();
        assertTrue(Main.idleUntil(() -> first.getAppOpenAdIntervalAndroid() == 30, 10000));

        dropInstance();
        // Status 10001 with an empty ResponseObject is the failing answer.
        backend.answer(12041, "{\"StatusCode\":10001,\"Description\":\"busy\",\"ResponseObject\":[]}");
        AppConfigHolder holder = AppConfigHolder.getInstance();
        holder.fetchConfig();
        // Two requests means the first holder's request and this holder's request.
        assertTrue(Main.idleUntil(() -> backend.requests.size() >= 2, 10000));
        // An extra 500 ms lets the failed answer be handled before the value is read.
        Main.idleUntil(() -> false, 500);
        assertEquals(30, holder.getAppOpenAdIntervalAndroid());
    }
}
