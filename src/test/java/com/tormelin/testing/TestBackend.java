package com.tormelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.tormelin.net.app.NetInit;
import com.tormelin.net.utils.NetworkListener;
import com.tormelin.reader.ApplicationReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's backend for the tests, on this machine: it answers each protocol id (the qt parameter
 * of the URL) with the JSON given for it, 404 otherwise, records every request, and points the
 * app's network client (NetInit.baseUrl, which net_host sets at start) at itself. It first runs the
 * process setup that the first screen starts (which sets net_host) and puts the device on Wi-Fi
 * with internet, as the app's network listener reads it (Robolectric's network has none).
 */
public final class TestBackend extends Dispatcher implements Closeable {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    public TestBackend() throws IOException {
        ApplicationReader.initProcess(true);
        onWifi();
        server.setDispatcher(this);
        server.start();
        NetInit.setBaseUrl(server.url("/").toString());
    }

    /** Puts the device on Wi-Fi with internet, as the app's network listener reads it. */
    public static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkListener.getInstance().register(app);
    }

    /** Answers protocol id qt with json from now on. */
    public TestBackend answer(int qt, String json) {
        answers.put(String.valueOf(qt), json);
        return this;
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String body = answers.get(String.valueOf(request.getRequestUrl().queryParameter("qt")));
        return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
    }

    /** The first request for protocol id qt, or null. */
    public RecordedRequest request(int qt) {
        for (RecordedRequest r : requests) {
            if (String.valueOf(qt).equals(r.getRequestUrl().queryParameter("qt"))) return r;
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
