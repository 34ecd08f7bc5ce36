/*
 * Sets Robolectric's active network to one without internet capability and registers
 * NetworkListener, so NetworkUtils reports offline. It then checks that a cacheable HttpHelper
 * request ends in onError without reaching the backend. Afterwards the test adds
 * NET_CAPABILITY_INTERNET and registers again, so the shared singleton is left online. Each
 * capability change is followed by a register call before the availability assertion.
 */
package com.tormelin.net.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;
import com.tormelin.welfare.data.BaseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import request.RequestBuilder;

@RunWith(RobolectricTestRunner.class)
public class NetworkListenerTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void offlineACacheableRequestNeverReachesTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty capabilities carry no NET_CAPABILITY_INTERNET, which NetworkUtils reads as
        // offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        NetworkListener.getInstance().register(app);
        assertFalse(NetworkUtils.isNetworkAvailable());

        // An answer is registered so that a request which did reach the server would succeed; the
        // null request check below therefore shows none was sent.
        backend.answer(1301, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        Object[] got = new Object[1];
        // useCache(true) makes this a cacheable request, and Void is used as the response class
        // because the answer's ResponseObject is empty.
        new HttpHelper().newRequest().responseClass(Void.class).useCache(true)
                .url(new RequestBuilder().buildUrl(1301)).requestCode(1301)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> data) { got[0] = "pulled"; }

                    @Override
                    public void onError(int code, Throwable t) { got[0] = code; }
                }).request();
        assertTrue(Main.idleUntil(() -> got[0] != null, 10000));
        // An Integer in got[0] means onError ran rather than onPulled.
        assertTrue(got[0] instanceof Integer);
        assertNull(backend.request(1301));

        // NetworkListener is a singleton, so internet capability is restored here to keep later
        // tests from starting offline.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkListener.getInstance().register(app);
        assertTrue(NetworkUtils.isNetworkAvailable());
    }
}
