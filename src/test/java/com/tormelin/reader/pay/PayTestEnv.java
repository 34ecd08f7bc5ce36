package com.tormelin.reader.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.tormelin.net.utils.NetworkListener;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Set-up shared by the pay tests: the process init the first activity runs, a network, the backend. */
public final class PayTestEnv {
    private PayTestEnv() {
    }

    public static TestBackend start() throws Exception {
        Main.dropLooperGuard();
        // The first activity runs it and points the client at net_host; run it before the backend.
        ApplicationReader.initProcess(true);
        Main.dropLooperGuard();
        // Robolectric's active network lacks INTERNET, which the network layer requires.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkListener.getInstance().register(app);
        return new TestBackend();
    }
}
