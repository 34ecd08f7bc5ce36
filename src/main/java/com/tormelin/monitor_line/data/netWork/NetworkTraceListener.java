/*
 * Records the timing and sizes of one OkHttp call and reports them once the call ends. FACTORY
 * makes a new listener for each Call, so the instance fields describe a single request. The
 * request-id counter and the host-to-IP cache are static and shared by all calls. Each event
 * callback goes through saveEvent, which stores the event's elapsed-realtime stamp in the
 * NetworkTraceModel and adds an offset from call start to the detail log. callStart must run first
 * because it sets the start time and id. callEnd builds the final map and hands it to the
 * ApmManager reporter. callFailed saves nothing, so a failed call produces no report from this
 * listener.
 */
package com.tormelin.monitor_line.data.netWork;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tormelin.monitor_line.start.ApmManager;
import com.tormelin.netutil.NetworkTraceModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.EventListener.Factory;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkTraceListener extends EventListener implements Serializable {
    private static final String TAG = "NetworkTraceListener";
    private String mRequestUrl = "";
    // 请求的域名对应的IP.
    private String mServerIp = "";

    // 请求头数据长度.
    private long mRequestHeaderLength = 0;
    // 请求体数据长度.
    private long mRequestBodyLength = 0;
    // 响应头数据长度.
    private long mResponseHeaderLength = 0;
    // 响应体数据长度.
    private long mResponseBodyLength = 0;

    /**
     * This is the base for every detail-log offset. If an event came before callStart, its offset
     * would be measured from zero rather than from the call start.
     */
    private long mCallStartNanos;
    /**
     * This counter is shared by all listeners. getAndIncrement hands out ids 0, 1, 2… in the order
     * calls start, across the whole process.
     */
    private static AtomicInteger mNextRequestId = new AtomicInteger(0);
    private NetworkTraceModel mNetworkTraceModel = new NetworkTraceModel();
    private String mRequestId = "";
    /**
     * This flag is passed to generateTraceItemMap and is set only in callStart.
     */
    private Boolean mIsGet = false;

    private StringBuilder mDetailLogBuilder;

    // DNS解析到IP的映射缓存, 一次App生命周期共享.
    private final static ConcurrentHashMap<String, String> cachedServerIpMap = new ConcurrentHashMap<>();

    // 根据 FACTORY 采集原始事件类型数据.
    public static final Factory FACTORY = new Factory() {
        // Making one listener per Call keeps the per-call fields apart when many requests run at
        // once. The URL is captured here, before any event fires.
        @Override
        public EventListener create(Call call) {
            return new NetworkTraceListener(call.request().url());
        }
    };

    /**
     * The constructor is private, so FACTORY is the only way to create a listener.
     */
    private NetworkTraceListener(HttpUrl url) {
        mRequestUrl = url.toString();
        mDetailLogBuilder = new StringBuilder();
    }

    @Override
    public void callStart(@NotNull Call call) {
        super.callStart(call);
        mRequestId = String.valueOf(mNextRequestId.getAndIncrement());
        mCallStartNanos = System.nanoTime();
        // The comparison is exact and case-sensitive: only the method string "GET" sets the flag.
        mIsGet = call.request().method().equals("GET");
        mNetworkTraceModel.setId(mRequestId);
        // Three clocks are in use. Wall-clock millis stamp the trace, elapsedRealtime stamps each
        // event in the map, and nanoTime drives the detail-log offsets.
        mNetworkTraceModel.setTimestamp(System.currentTimeMillis());
        mNetworkTraceModel.setUrl(mRequestUrl);
        saveEvent(NetworkTraceModel.CALL_START);
    }

    @Override
    public void callEnd(@NotNull Call call) {
        super.callEnd(call);
        saveEvent(NetworkTraceModel.CALL_END);
        // CALL_END is saved before the map is built, so the end time is included in the report.
        generateTraceData();
    }

    @Override
    public void callFailed(@NotNull Call call, @NotNull IOException ioe) {
        super.callFailed(call, ioe);
    }

    @Override
    public void connectEnd(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress,
                           @NotNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        saveEvent(NetworkTraceModel.CONNECT_END);
    }

    @Override
    public void connectFailed(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress,
                              @NotNull Proxy proxy, @Nullable Protocol protocol, @NotNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A failed attempt is stored under the CONNECT_END key. If a later attempt succeeds, its
        // connectEnd overwrites that timestamp.
        saveEvent(NetworkTraceModel.CONNECT_END);
    }

    @Override
    public void connectStart(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        saveEvent(NetworkTraceModel.CONNECT_START);
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        super.connectionAcquired(call, connection);
        saveEvent(NetworkTraceModel.CONNECTION_ACQUIRED);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        saveEvent(NetworkTraceModel.CONNECTION_RELEASED);
    }

    @Override
    public void dnsEnd(@NotNull Call call, @NotNull String s, @NotNull List<InetAddress> list) {
        super.dnsEnd(call, s, list);
        saveEvent(NetworkTraceModel.DNS_END);
        try {
            // Retrieve the first IP.
            if (list.size() > 0) {
                mServerIp = list.get(0).getHostAddress();
                // The cache key is the request URL's host, so a later call to the same host can
                // reuse this IP even if it does no DNS lookup. Any exception here is swallowed, so
                // an IP failure never breaks the call.
                setServerIp(call.request().url().host(), mServerIp);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dnsStart(@NotNull Call call, @NotNull String s) {
        super.dnsStart(call, s);
        saveEvent(NetworkTraceModel.DNS_START);
    }

    @Override
    public void requestBodyEnd(@NotNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        saveEvent(NetworkTraceModel.REQUEST_BODY_END);
        // The size is stored after the event is saved. The byte count comes straight from OkHttp's
        // report of the bytes written.
        mRequestBodyLength = byteCount;
    }

    @Override
    public void requestBodyStart(@NotNull Call call) {
        super.requestBodyStart(call);
        saveEvent(NetworkTraceModel.REQUEST_BODY_START);
    }

    @Override
    public void requestHeadersEnd(@NotNull Call call, @NotNull Request request) {
        super.requestHeadersEnd(call, request);
        saveEvent(NetworkTraceModel.REQUEST_HEADERS_END);
        //Corresponding to the actual size of the request header.
        mRequestHeaderLength = request.headers().byteCount();
    }

    @Override
    public void requestHeadersStart(@NotNull Call call) {
        super.requestHeadersStart(call);
        saveEvent(NetworkTraceModel.REQUEST_HEADERS_START);
    }

    @Override
    public void responseBodyEnd(@NotNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        saveEvent(NetworkTraceModel.RESPONSE_BODY_END);
        //Corresponds to the actual size of the response body.
        mResponseBodyLength = byteCount;
    }

    @Override
    public void responseBodyStart(@NotNull Call call) {
        super.responseBodyStart(call);
        saveEvent(NetworkTraceModel.RESPONSE_BODY_START);
    }

    @Override
    public void responseHeadersEnd(@NotNull Call call, @NotNull Response response) {
        super.responseHeadersEnd(call, response);
        saveEvent(NetworkTraceModel.RESPONSE_HEADERS_END);
        //Corresponding to the actual size of the response header.
        mResponseHeaderLength = response.headers().byteCount();
    }

    @Override
    public void responseHeadersStart(@NotNull Call call) {
        super.responseHeadersStart(call);
        saveEvent(NetworkTraceModel.RESPONSE_HEADERS_START);
    }

    @Override
    public void secureConnectEnd(@NotNull Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        saveEvent(NetworkTraceModel.SECURE_CONNECT_END);
    }

    @Override
    public void secureConnectStart(@NotNull Call call) {
        super.secureConnectStart(call);
        saveEvent(NetworkTraceModel.SECURE_CONNECT_START);
    }

    private void saveEvent(String eventName) {
        // put replaces any earlier value, so when an event repeats within one call (for example
        // two connect attempts), only the last timestamp remains in the map.
        mNetworkTraceModel.getNetworkEventsMap().put(eventName, SystemClock.elapsedRealtime());
        recordDetailLog(eventName);
    }

    private void generateTraceData() {
        // If the model returns an empty map, the method returns early. The IP, sizes and detail
        // log are then never reported.
        Map<String, Object> mTraceMap = mNetworkTraceModel.generateTraceItemMap(mIsGet);
        if (mTraceMap.isEmpty()) {
            return;
        }

        // Fall back to the cached IP of the host when this call did no DNS lookup.
        if (TextUtils.isEmpty(mServerIp) && !TextUtils.isEmpty(mRequestUrl)) {
            // Uri.getHost can return null. ConcurrentHashMap.get then throws NullPointerException,
            // which getServerIp turns into an empty string. A host with no cached entry yields
            // null, and that null is what goes into the map as the IP.
            mServerIp = getServerIp(Uri.parse(mRequestUrl).getHost());
        }

        mTraceMap.put("IP", mServerIp);
        mTraceMap.put("RequestHeaderLength", mRequestHeaderLength);
        mTraceMap.put("RequestBodyLength", mRequestBodyLength);
        mTraceMap.put("ResponseHeaderLength", mResponseHeaderLength);
        mTraceMap.put("ResponseBodyLength", mResponseBodyLength);
        mTraceMap.put("DetailLog", mDetailLogBuilder.toString());
        // If no reporter is set, the collected map is simply dropped.
        if (ApmManager.getInstance().getReporter() != null) {
            ApmManager.getInstance().getReporter().report(mTraceMap);
        }
    }

    /**
     * The synchronized modifier locks only this listener instance, so sharing across calls relies
     * on the ConcurrentHashMap itself. The null check matters because that map rejects null
     * values.
     */
    private synchronized void setServerIp(String domain, String ip) {
        if (null == ip) { return; }
        cachedServerIpMap.put(domain, ip);
    }

    private synchronized String getServerIp(String domain) {
        try {
            return cachedServerIpMap.get(domain);
        } catch (Exception e) {
            return "";
        }
    }

    private void recordDetailLog(String eventName) {
        // The offset is measured from the nanoTime taken in callStart, not from the
        // elapsedRealtime stamp that saveEvent stores.
        long markNanos = System.nanoTime() - mCallStartNanos;
        // For example, 1,234,567 ns gives 1.235 ms and the entry "1.235-<event>;".
        double markMillis = markNanos / 1000000.0;
        // Locale.US keeps the decimal separator a dot whatever the device locale is. Each entry
        // ends with ";", so the log reads as a list of offset-event pairs in the order the events
        // fired.
        mDetailLogBuilder.append(String.format(Locale.US, "%.3f-%s", markMillis, eventName)).append(";");
    }
}
