/*
 * Tests how AdvertiseParagraph falls back through its native ad units, one after another. Host is
 * an activity that acts as WareHouseOwner, and it lazily builds a RecordingWareHouse. That
 * warehouse logs each unit id with the "position" extra, and every error, before handing the call
 * to the real warehouse. Each test builds a paragraph from a list of AdItems, binds it into the
 * host's FrameLayout and then polls the recorded lists. The units must be asked in list order,
 * each only after the one before has failed, and the ad container must stay empty. A paragraph
 * recycled straight after binding must not go on to its second unit.
 */
package com.tormelin.bookread.text.readfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseCallback;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.AdvertiseResult;
import com.tormelin.advertise.app.AdConverter;
import com.tormelin.advertise.view.ViewAdvertiseWareHouse;
import com.tormelin.advertise.view.WareHouseOwner;
import com.tormelin.bookread.R;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A native ad between pages, its units tried one after another. No screen in the tree owns a
 * warehouse (nothing implements WareHouseOwner), so the test's host activity does.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseParagraphTest {
    /** The warehouse of the host, recording each unit asked for. */
    static class RecordingWareHouse extends ViewAdvertiseWareHouse {
        /**
         * Each entry has the form "unitId@position", built from one request's first spot and its
         * extras.
         */
        final List<String> asked = new ArrayList<>();
        /**
         * Errors are kept in arrival order. The tests wait on this list's size to know that every
         * unit has been tried.
         */
        final List<AdvertiseError> errors = new ArrayList<>();

        RecordingWareHouse(Activity activity) {
            super(activity);
        }

        @Override
        public PendingRequest requestAd(List<AdvertiseHelper2.AdItem> adSpots, Bundle extras,
                AdvertiseCallback<AdvertiseResult> callback) {
            // Only the first spot of a request is logged. The expected lists in the tests hold
            // exactly one entry per unit.
            asked.add(adSpots.get(0).adUnitId + "@" + extras.getString("position"));
            // The callback is wrapped so each error is logged before the paragraph sees it, while
            // loaded ads pass straight through.
            return super.requestAd(adSpots, extras, new AdvertiseCallback<AdvertiseResult>() {
                @Override
                public void onAdLoad(AdvertiseResult content) {
                    callback.onAdLoad(content);
                }

                @Override
                public void onAdError(AdvertiseError error) {
                    // The error is logged before it is forwarded. When the paragraph reacts, for
                    // example by asking for the next unit, the count already includes this
                    // failure.
                    errors.add(error);
                    callback.onAdError(error);
                }
            });
        }
    }

    public static class Host extends Activity implements WareHouseOwner {
        RecordingWareHouse wareHouse;

        @Override
        public ViewAdvertiseWareHouse getWareHouse() {
            // The warehouse is built on the first call and then kept. The paragraph and the test
            // therefore share one instance, which the tests cast back to RecordingWareHouse.
            if (wareHouse == null) wareHouse = new RecordingWareHouse(this);
            return wareHouse;
        }
    }

    private Host host;
    private FrameLayout page;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        AdvertiseFactory.init();
        // The condition is never true, so idleUntil spends its full 300 ms. This gives work
        // started by init time on the looper before the host activity is built.
        Main.idleUntil(() -> false, 300);
        host = Robolectric.buildActivity(Host.class).setup().get();
        page = new FrameLayout(host);
        host.setContentView(page);
    }

    private AdvertiseParagraph paragraph(String... units) {
        List<AdvertiseHelper2.AdItem> items = new ArrayList<>();
        // Every unit is an AdMob native item; only the ids differ between units.
        for (String u : units) items.add(new AdvertiseHelper2.AdItem(AdSdkType.ADMOB, AdType.NATIVE, u));
        return paragraph(items);
    }

    private AdvertiseParagraph paragraph(List<AdvertiseHelper2.AdItem> items) {
        AdvertiseParagraph.ParagraphData data = new AdvertiseParagraph.ParagraphData();
        data.sceneId = 7;
        data.advertises = items;
        // layoutParagraph returns an empty array, so building the paragraph does no text layout on
        // the 1080x1920 panel.
        TextPanel2 panel = new TextPanel2(new Paint(), 1080, 1920, true) {
            @Override
            public float[] layoutParagraph(StringBuffer b, int[] lines, int lineOffset, boolean limit, int count,
                    com.tormelin.bookread.text.textpanel.TxtLayoutData.ParagraphData p) {
                return new float[0];
            }
        };
        return new AdvertiseParagraph(host, new StringBuffer("--ADVERTISE--"), data, panel);
    }

    @Test
    public void eachUnitIsAskedForInTurnAfterTheOneBeforeFailsAndNoAdIsShown() throws Exception {
        AdvertiseParagraph p = paragraph("n-1", "n-2");
        p.bindView((ViewGroup) page); // the page places it (bindView(FrameLayout) only fills it)
        RecordingWareHouse house = (RecordingWareHouse) host.getWareHouse();
        // Two errors mean that both units were asked and both failed.
        assertTrue(Main.idleUntil(() -> house.errors.size() == 2, 5000));
        // An extra 300 ms lets a third request or a late ad view show up before the assertions
        // run.
        Main.idleUntil(() -> false, 300);
        assertEquals(Arrays.asList("n-1@pageInsertLoad", "n-2@pageInsertLoad"), house.asked);
        FrameLayout container = p.itemView.findViewById(R.id.ad_container);
        // Neither failed unit left a view in the ad container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aUnitOfANetworkTheAppDoesNotKnowFailsWithoutACrashAndTheNextIsAsked() throws Exception {
        // Read as the reader's ad actions read a unit: network code 99 names no network the app knows.
        AdvertiseParagraph p = paragraph(Arrays.asList(
                new AdvertiseHelper2.AdItem(AdConverter.toSdkType(99), AdType.NATIVE, "x-1"),
                new AdvertiseHelper2.AdItem(AdSdkType.ADMOB, AdType.NATIVE, "n-6")));
        // Binding it into the page starts the requests, exactly as in the first test.
        p.bindView((ViewGroup) page);
        RecordingWareHouse house = (RecordingWareHouse) host.getWareHouse();
        assertTrue(Main.idleUntil(() -> house.errors.size() == 2, 5000));
        assertEquals(Arrays.asList("x-1@pageInsertLoad", "n-6@pageInsertLoad"), house.asked);
        // The first error is ERROR_NOT_SUPPORTED, so the unknown network failed through the normal
        // error path. The asked list shows that n-6 was still requested after it.
        assertEquals(AdvertiseError.ERROR_NOT_SUPPORTED, house.errors.get(0).errorCode);
        FrameLayout container = p.itemView.findViewById(R.id.ad_container);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aRecycledParagraphDropsTheFailureAndAsksForNothingMore() throws Exception {
        AdvertiseParagraph p = paragraph("n-3", "n-4");
        p.bindView((ViewGroup) page); // the page places it (bindView(FrameLayout) only fills it)
        RecordingWareHouse house = (RecordingWareHouse) host.getWareHouse();
        // The paragraph is recycled right after bindView and before the looper runs again, so at
        // most the first unit can have been asked.
        p.recycle();
        // The 800 ms wait gives a failure of n-3 time to arrive. The recycled paragraph must not
        // follow that failure with n-4.
        Main.idleUntil(() -> false, 800);
        assertTrue(house.asked.size() <= 1);
        assertTrue(!house.asked.contains("n-4@pageInsertLoad"));
    }
}
