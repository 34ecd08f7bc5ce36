/*
 * Robolectric tests for the BrowserActivity web page. setUp opens it on a TestBackend URL from a
 * plain caller activity. The tests read the shadow WebView for the last loaded URL, its
 * WebViewClient and the JsBridge registered under reader. call runs a bridge method on a thread of
 * its own, so the test thread stays free to idle the main looper.
 */
package com.tormelin.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.reader.activity.BrowserActivity;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.common.JsBridge;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import reader.changdu.com.reader.R;

/** The in-app web page loads its URL and answers the page's calls on the "reader" JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    private TestBackend backend;
    private BrowserActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        // BrowserActivity.createIntent needs an activity to start from, and a bare Activity
        // serves.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String page = backend.url("/h5/center.html");
        activity = Robolectric.buildActivity(BrowserActivity.class, BrowserActivity.createIntent(caller, page)).setup().get();
        web = activity.findViewById(R.id.webview);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** Calls the bridge as the page's JS thread does, while the main looper runs. */
    private String call(String method, String json) throws Exception {
        // The bridge is the object the activity registered on the WebView under the name reader.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("reader");
        AtomicReference<String> result = new AtomicReference<>();
        Thread js = new Thread(() -> result.set(bridge.callMethod(method, json)));
        js.start();
        // The thread is not joined directly. Instead the main looper is idled until the thread
        // ends, up to 5 s, so main-thread work the bridge waits on can run. result stays null when
        // the method answers nothing.
        assertTrue(Main.idleUntil(() -> !js.isAlive(), 5000));
        return result.get();
    }

    @Test
    public void pageUrlIsLoadedAndPricesAreConvertedForThePage() throws Exception {
        // the page is loaded with the device parameters
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded.startsWith(backend.url("/h5/center.html") + "?"));
        // mt=4 is one of the device parameters appended after the question mark.
        assertEquals("4", android.net.Uri.parse(loaded).getQueryParameter("mt"));

        // coin_99 is saved with the display price $1.99 and the amount 1_990_000 in USD.
        LocalPriceHelper.INSTANCE.savePrice("coin_99", "$1.99", 1_990_000L, "USD");
        String answer = call("price_convertFromItemId",
                "{\"itemids\":[{\"itemid\":\"coin_99\",\"rate\":0.5},{\"itemid\":\"coin_99\",\"rate\":0}]}");
        assertNotNull(answer);
        JSONArray items = new JSONObject(answer).getJSONArray("itemids");
        assertEquals(2, items.length());
        assertEquals("$1.99", items.getJSONObject(0).getString("price"));
        assertEquals("$3.98", items.getJSONObject(0).getString("ratePrice"));
        assertFalse(items.getJSONObject(1).has("price"));
    }

    @Test
    public void unknownOrMalformedCallsAnswerNothing() throws Exception {
        assertNull(call("no_such_method", "{}"));
        // itemids must be an array. A string there makes the call answer null, just as an unknown
        // method name does.
        assertNull(call("price_convertFromItemId", "{\"itemids\":\"x\"}"));
    }

    @Test
    public void ndactionLinksRunAndOtherLinksLoadInThePage() throws Exception {
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("reader");
        // ndaction is called straight from the test thread, and the 200 ms wait lets the search
        // screen start.
        bridge.ndaction("ndaction:tosearch()");
        Main.idleUntil(() -> false, 200);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(SearchFragment.class.getName(), search.getStringExtra("fragment_class"));

        String next = backend.url("/h5/next.html");
        // shouldOverrideUrlLoading returns true for both kinds of link. An http URL is loaded into
        // the same WebView, while an ndaction URL starts the search screen and leaves the last
        // loaded URL at next.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ndaction:tosearch()"));
        assertEquals(SearchFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("fragment_class"));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageOfItsOwnHasABackArrowThatClosesIt() {
        // Opened from another activity, the page shows common_back, and clicking it finishes
        // BrowserActivity.
        View back = activity.findViewById(R.id.common_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
