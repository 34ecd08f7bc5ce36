/*
 * Moves the app to the background and back by stopping one ViewPictureActivity and starting
 * another, and checks AppConfig.fromBackground and which backend requests go out. Stopping the
 * only screen sets the flag and sends request 40037 with positionid 1. The answer to that request
 * must then be readable through AdAppTracker, while no 40062 request is sent. Starting a new
 * screen clears the flag and sends 40062. Requests recorded during the first start are cleared so
 * that they do not count.
 */
package com.tormelin.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.reader.activity.ViewPictureActivity;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.AppConfig;

/** Leaving the app and coming back, as the ActivityLifeController that ApplicationReader registers sees it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifeControllerTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        // Code 40037 answers with one ad unit of adType 4, and code 40062 answers with an empty
        // object.
        backend.answer(40037, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"contentUrl\":\"c\","
                + "\"adUnitList\":[{\"adType\":4,\"unitId\":\"ca-app-pub-1/2\"}]}]}");
        backend.answer(40062, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Returns a controller that is built but not yet created; each call gives a new activity
     * instance.
     */
    private static ActivityController<ViewPictureActivity> screen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPictureActivity.class)
                .putExtra(ViewPictureActivity.EXTRA_PICTURE_URL, "http://cdn.example/p.png");
        return Robolectric.buildActivity(ViewPictureActivity.class, intent);
    }

    @Test
    public void backgroundLoadsTheSplashPositionAndReturnFetchesOrders() throws Exception {
        ActivityController<ViewPictureActivity> first = screen().setup();
        // The condition never holds, so this only lets start-up work run for 300 ms; the false
        // result is ignored.
        Main.idleUntil(() -> false, 300);
        assertFalse(AppConfig.fromBackground);
        // Clearing here means the 40062 checks below see only requests made after the first screen
        // started.
        backend.requests.clear();

        // Pausing and stopping the only visible screen is what moves the app to the background.
        first.pause().stop();
        assertTrue(AppConfig.fromBackground);
        assertTrue(Main.idleUntil(() -> backend.request(40037) != null, 10000));
        assertTrue("1".equals(backend.request(40037).getRequestUrl().queryParameter("positionid")));
        // The answer for position 1 is read and kept for the app-open ad.
        AdAppTracker.PositionAdvertise[] kept = new AdAppTracker.PositionAdvertise[1];
        // loadPositionAdvertise is called again on each poll until a callback delivers a position
        // with at least one ad item, or 5 seconds pass.
        assertTrue(Main.idleUntil(() -> {
            AdAppTracker.loadPositionAdvertise(1, new AdAppTracker.PositionAdvertiseCallback() {
                @Override
                public void onLoaded(AdAppTracker.PositionAdvertise p) {
                    kept[0] = p;
                }
            }, false);
            return kept[0] != null && kept[0].adItems != null && !kept[0].adItems.isEmpty();
        }, 5000));
        // While the app stays in the background, no 40062 request may go out.
        assertNull(backend.request(40062));

        // A new screen brings the app back to the foreground, which clears the flag and should
        // trigger 40062.
        screen().setup();
        assertFalse(AppConfig.fromBackground);
        assertTrue(Main.idleUntil(() -> backend.request(40062) != null, 10000));
        assertNotNull(backend.request(40062));
    }
}
