/*
 * Collects timing and size data for each OkHttp call and hands it to the app-level trace reporter.
 * FACTORY gives every Call its own listener, so instance fields describe one call, and OkHttp then
 * invokes the event methods in call order. Each event goes through saveEvent, which stamps
 * elapsedRealtime into the NetworkTraceModel's event map and appends a millisecond offset from
 * callStart to the detail log. dnsEnd also caches the first resolved IP per host in a static map
 * shared by all listeners. callEnd assembles and reports the data, while callFailed records
 * nothing, so failed calls produce no report.
 */
package com.tormelin.control.network;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tormelin.control.start.TraceReporterHolder;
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
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp 请求数据采集。
 */
public class NetworkTraceListener extends EventListener implements Serializable {
	private static final String TAG = "NetworkTraceListener";
    /**
     * Maps a URL host to its last resolved IP across all calls, so a later call that fires no DNS
     * events can still report an IP.
     */
    private static final ConcurrentHashMap<String, String> cachedServerIpMap = new ConcurrentHashMap<>();
    /**
     * Shared across all listeners; callStart takes the next value, so ids run "0", "1", "2" in
     * call-start order.
     */
    private static AtomicInteger mNextRequestId = new AtomicInteger(0);
    private String mRequestUrl = "";
    private String mServerIp = "";
    private long mRequestHeaderLength = 0;
    private long mRequestBodyLength = 0;
    private long mResponseHeaderLength = 0;
    private long mResponseBodyLength = 0;
    /**
     * Set in callStart; recordDetailLog measures every detail entry against this value.
     */
    private long mCallStartNanos;
    private NetworkTraceModel mNetworkTraceModel = new NetworkTraceModel();
    private String mRequestId = "";
    private Boolean mIsGet = false;
    /**
     * Holds entries of the form "<ms>-<event>;" appended in the order the events fire.
     */
    private StringBuilder mDetailLogBuilder;

    /**
     * Only FACTORY creates instances, capturing the request URL once per call.
     */
    private NetworkTraceListener(HttpUrl url) {
        mRequestUrl = url.toString();
        mDetailLogBuilder = new StringBuilder();
    }

    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            // OkHttp asks the factory for a listener per Call, so no per-call field is shared
            // between concurrent requests.
            return new NetworkTraceListener(call.request().url());
        }
    };

    /**
     * Returns without reporting when the model yields an empty map; otherwise adds the IP, the
     * four byte lengths and the detail log to that map and passes it on.
     */
    private void generateTraceData() {
        Map<String, Object> traceItemMap = mNetworkTraceModel.generateTraceItemMap(mIsGet);
        if (traceItemMap.isEmpty()) return;

        // DNS 未取得 IP 时，按 URL 的 host 从缓存中取
        if (TextUtils.isEmpty(mServerIp) && !TextUtils.isEmpty(mRequestUrl)){
            Uri uri = Uri.parse(mRequestUrl);
            mServerIp = getServerIp(uri.getHost());
        }

        // May be null when DNS did not run and the cache has no entry for the host.
        traceItemMap.put("IP", mServerIp);
        traceItemMap.put("RequestHeaderLength", mRequestHeaderLength);
        traceItemMap.put("RequestBodyLength", mRequestBodyLength);
        traceItemMap.put("ResponseHeaderLength", mResponseHeaderLength);
        traceItemMap.put("ResponseBodyLength", mResponseBodyLength);
        traceItemMap.put("DetailLog", mDetailLogBuilder.toString());
        // 回调给应用层数据
		if (TraceReporterHolder.getInstance().getTraceReporter() != null) {
			TraceReporterHolder.getInstance().getTraceReporter().report(traceItemMap);
		}
    }

    /**
     * ConcurrentHashMap.get throws on a null key, which happens when the URL has no host; the
     * catch turns that into "", while an unknown host returns null.
     */
    private synchronized String getServerIp(String domain){
        try{
            return cachedServerIpMap.get(domain);
        }catch (Exception ex){
            return "";
        }
    }

    private void recordDetailLog(String event) {
        // Despite its name, this difference is in nanoseconds; dividing by 1e6 converts it, so
        // 2,345,678 ns is written as "2.346" followed by "-" and the event name.
        long msPassedSinceCallStart = System.nanoTime() - mCallStartNanos;

        // 事件发生的时刻与call开始的时间差
		String detailLogFormat = String.format(Locale.US, "%.3f-%s", msPassedSinceCallStart / 1e6d, event);
        mDetailLogBuilder.append(detailLogFormat).append(";");
    }

    private void saveEvent(String event) {
        // SystemClock.elapsedRealtime statistics from the device has been turned on,
        // and including deep sleep. This clock is guaranteed to be monotonic,
        // and continues to tick even when the CPU is in power saving mode
        mNetworkTraceModel.getNetworkEventsMap().put(event, SystemClock.elapsedRealtime());
        recordDetailLog(event);
    }

    private synchronized void setServerIp(String domain, String ip){
        // Null IPs are skipped because ConcurrentHashMap rejects null values.
        if (ip == null) return;
        cachedServerIpMap.put(domain, ip);
    }

    @Override
    public void callEnd(@NotNull Call call) {
        super.callEnd(call);
        // The CALL_END event is saved before generateTraceData so its timestamp and log entry are
        // included in the report.
        saveEvent(NetworkTraceModel.CALL_END);
        generateTraceData();
    }

    @Override
    public void callFailed(@NotNull Call call, @NotNull IOException ioe) {
        // No event is saved and generateTraceData is not called, so failed calls leave no trace
        // report.
        super.callFailed(call, ioe);
    }

    @Override
    public void callStart(@NotNull Call call) {
        super.callStart(call);
        mRequestId = String.valueOf(mNextRequestId.getAndIncrement());
        // System.nanoTime: 相对时间, 精度更高;
        // elapsedRealtime: 系统运行的时间, 包括睡眠时间, 也是相对时间.
        mCallStartNanos = System.nanoTime();
        // The comparison is exact and case-sensitive, so only a method string of "GET" sets the
        // flag.
        mIsGet = call.request().method().equals("GET");

        mNetworkTraceModel.setId(mRequestId);
        mNetworkTraceModel.setTimestamp(System.currentTimeMillis());
        mNetworkTraceModel.setUrl(mRequestUrl);
        saveEvent(NetworkTraceModel.CALL_START);
    }

    @Override
    public void connectEnd(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        saveEvent(NetworkTraceModel.CONNECT_END);
    }

    @Override
    public void connectFailed(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol, @NotNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A failed attempt is stored under the CONNECT_END key, so a later successful connectEnd
        // for another route overwrites its timestamp.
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
    public void dnsEnd(@NotNull Call call, @NotNull String domainName, @NotNull List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        saveEvent(NetworkTraceModel.DNS_END);
        try{
            // Only the first resolved address is kept and cached under the request URL's host,
            // which is the same key generateTraceData uses when falling back to the cache.
            if (inetAddressList.size() > 0){
                mServerIp = inetAddressList.get(0).getHostAddress();
                setServerIp(call.request().url().host(), mServerIp);
            }
        }catch (Exception ex){

        }
    }

    @Override
    public void dnsStart(@NotNull Call call, @NotNull String domainName) {
        super.dnsStart(call, domainName);
        saveEvent(NetworkTraceModel.DNS_START);
    }

    @Override
    public void requestBodyEnd(@NotNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        saveEvent(NetworkTraceModel.REQUEST_BODY_END);
        // OkHttp reports the exact number of body bytes written, which becomes RequestBodyLength
        // in the trace.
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
        // Headers.byteCount gives the number of bytes needed to encode these headers, not a count
        // of the headers.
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
        // Measured the same way as the request headers, from the response's Headers.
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
}
