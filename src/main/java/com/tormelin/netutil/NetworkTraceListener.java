/*
 * Times each stage of an OkHttp call and sends the result as an analytics event, but only for URLs
 * that contain a host from the remote trace config. FACTORY creates one listener per call. The
 * constructor decides once whether to record and whether to attach a detail log, and every
 * callback returns early when recording is off. Each callback stores an elapsedRealtime timestamp
 * under its key in the NetworkTraceModel and appends an entry to the detail log; callStart must
 * run first to set the start time, id and URL. callEnd adds the server IP and the byte counts and
 * sends the map. A shared static map caches DNS results by host, so a call that skips DNS can
 * still report an IP.
 */
package com.tormelin.netutil;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.response.Response_12041;
import com.tormelin.common.AppConfigHolder;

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

public class NetworkTraceListener extends EventListener implements Serializable {

    private static final String TAG = "NetworkTraceListener";

    /**
     * Because each call gets its own instance, the instance fields below belong to one request;
     * only the two static fields are shared across calls.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new NetworkTraceListener(call.request().url());
        }
    };

    /**
     * getAndIncrement gives each recorded call a distinct id starting at 0; calls that are not
     * recorded return before taking an id.
     */
    private static AtomicInteger mNextRequestId = new AtomicInteger(0);

    /**
     * Maps a host name to the first address from the latest dnsEnd for that host. Every listener
     * shares it, so calls served by a pooled connection can still find an IP.
     */
    private static final ConcurrentHashMap<String, String> cachedServerIpMap = new ConcurrentHashMap<String, String>();

    private Boolean mNeedRecord = false;
    private Boolean mNeedDetail = false;
    private String mRequestUrl = "";
    private String mRequestId = "";
    private Boolean mIsGet = false;
    private long mCallStartNanos;
    private String mServerIp = "";
    private long mRequestHeaderLength = 0L;
    private long mRequestBodyLength = 0L;
    private long mResponseHeaderLength = 0L;
    private long mResponseBodyLength = 0L;
    private NetworkTraceModel mNetworkTraceModel = new NetworkTraceModel();

    /**
     * Created in the constructor even when recording is off, so it is never null when
     * recordDetailLog runs.
     */
    private StringBuilder mDetailLogBuilder;


    /**
     * 记录事件时间并记录日志
     */
    private void saveEvent(String key) {
        // put overwrites any earlier value, so a repeated event such as a second connectStart on
        // retry keeps only its latest time, while the detail log keeps every occurrence.
        mNetworkTraceModel.getNetworkEventsMap().put(key, SystemClock.elapsedRealtime());
        recordDetailLog(key);
    }


    /**
     * 打日志
     */
    private void recordDetailLog(String key) {
        // Converts the nanoseconds since callStart to milliseconds with three decimals; for
        // example, 12,345,678 ns appends "12.346-", then the key and a semicolon. Entries whose
        // elapsed time is zero or negative are skipped.
        long elapseNanos = System.nanoTime() - mCallStartNanos;
        if (elapseNanos > 0) {
            mDetailLogBuilder
                    .append(String.format(Locale.US, "%.3f", elapseNanos / 1000000.0) + "-" + key)
                    .append(";");
        }
    }

    /**
     * 将结果上报
     */
    private void generateTraceData() {
        Map<String, Object> attributes = mNetworkTraceModel.generateTraceItemMap(mIsGet);

        // An empty map from the model means nothing is reported.
        if (attributes.isEmpty()) {
            return;
        }

        //ip
        if (TextUtils.isEmpty(mServerIp)) {
            // When this call did no DNS lookup, this falls back to the address cached by an
            // earlier call to the same host. If the host has no entry, the lookup returns null and
            // null is reported as the IP.
            if (!TextUtils.isEmpty(mRequestUrl)) {
                mServerIp = getServerIp(Uri.parse(mRequestUrl).getHost());
            }
        }

        attributes.put("IP", mServerIp);
        attributes.put("RequestHeaderLength", mRequestHeaderLength);
        attributes.put("RequestBodyLength", mRequestBodyLength);
        attributes.put("ResponseHeaderLength", mResponseHeaderLength);
        attributes.put("ResponseBodyLength", mResponseBodyLength);

        // Set only when the matching config entry asked for detail.
        if (mNeedDetail) {
            attributes.put("DetailLog", mDetailLogBuilder.toString());
        }

        AnalyticsReporter.reportEvent("apiNetworkTrace", attributes);
    }

    /**
     * This lock belongs to this listener only; safety across calls comes from the
     * ConcurrentHashMap. A null host makes get throw, and the catch then returns an empty string.
     */
    private synchronized String getServerIp(String hostName) {
        String serverIp = "";
        try {
            serverIp = cachedServerIpMap.get(hostName);
        } catch (Exception e) {

        }
        return serverIp;
    }

    private synchronized void setServerIp(String hostName, String serverIp) {

        // ConcurrentHashMap rejects null values, so a null address is skipped.
        if (null == serverIp) {
            return;
        }

        cachedServerIpMap.put(hostName, serverIp);
    }

    private NetworkTraceListener(HttpUrl url) {

        // The URL is captured here because the host match and the later IP fallback both use it.
        mRequestUrl = url.toString();
        mDetailLogBuilder = new StringBuilder();

        // The config is read once when the listener is created, so config changes during a call do
        // not affect that call.
        Response_12041.ApiNetworkTrace trace = AppConfigHolder.getInstance().getApiNetworkTrace();

        if (trace == null) {
            return;
        }

        if (!trace.enable) {
            return;
        }

        // Matching is a substring test on the whole URL, so a host entry also matches if it
        // appears in the path or query; the first match sets needDetail.
        for (String host : trace.hostList) {
            if (mRequestUrl.contains(host)) {
                mNeedRecord = true;
                mNeedDetail = trace.needDetail;
                break;
            }
        }
    }

    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        if (!mNeedRecord) {
            return;
        }
        // The end event is saved before the report is built, so the model already holds the call's
        // end time.
        saveEvent(NetworkTraceModel.CALL_END);
        generateTraceData();
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        super.callFailed(call, ioe);
        if (!mNeedRecord) {
            return;
        }
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        if (!mNeedRecord) {
            return;
        }
        // The id, start time and URL are set only here, so events that arrive before callStart are
        // timed against a start time of zero.
        mRequestId = String.valueOf(mNextRequestId.getAndIncrement());
        mCallStartNanos = System.nanoTime();
        // Passed to generateTraceItemMap, which uses it when building the report.
        mIsGet = call.request().method().equals("GET");
        mNetworkTraceModel.setId(mRequestId);
        // A wall-clock time for the report, while event times use elapsedRealtime.
        mNetworkTraceModel.setTimestamp(System.currentTimeMillis());
        mNetworkTraceModel.setUrl(mRequestUrl);
        saveEvent(NetworkTraceModel.CALL_START);
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.CONNECT_END);
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol, @NonNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        if (!mNeedRecord) {
            return;
        }
        // A failed connect attempt is saved under the same key as a successful one, so a later
        // attempt overwrites its time.
        saveEvent(NetworkTraceModel.CONNECT_END);
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.CONNECT_START);
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        super.connectionAcquired(call, connection);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.CONNECTION_ACQUIRED);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.CONNECTION_RELEASED);
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @NonNull List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.DNS_END);
        // Only the first resolved address is kept, for this call and for the shared cache. If an
        // exception is thrown, the catch leaves mServerIp as it was.
        try {
            if (inetAddressList.size() > 0) {
                mServerIp = inetAddressList.get(0).getHostAddress();
                setServerIp(call.request().url().host(), mServerIp);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        super.dnsStart(call, domainName);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.DNS_START);
    }

    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.REQUEST_BODY_END);
        // The count of request body bytes that OkHttp reports as written.
        mRequestBodyLength = byteCount;
    }

    @Override
    public void requestBodyStart(@NonNull Call call) {
        super.requestBodyStart(call);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.REQUEST_BODY_START);
    }

    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        super.requestHeadersEnd(call, request);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.REQUEST_HEADERS_END);
        // Headers.byteCount gives the encoded size of the request headers.
        mRequestHeaderLength = request.headers().byteCount();
    }

    @Override
    public void requestHeadersStart(@NonNull Call call) {
        super.requestHeadersStart(call);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.REQUEST_HEADERS_START);
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.RESPONSE_BODY_END);
        // The count of response body bytes read before the body ended.
        mResponseBodyLength = byteCount;
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        super.responseBodyStart(call);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.RESPONSE_BODY_START);
    }

    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        super.responseHeadersEnd(call, response);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.RESPONSE_HEADERS_END);
        // The size of the response headers, measured the same way as the request headers.
        mResponseHeaderLength = response.headers().byteCount();
    }

    @Override
    public void responseHeadersStart(@NonNull Call call) {
        super.responseHeadersStart(call);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.RESPONSE_HEADERS_START);
    }

    @Override
    public void secureConnectEnd(@NonNull Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.SECURE_CONNECT_END);
    }

    @Override
    public void secureConnectStart(@NonNull Call call) {
        super.secureConnectStart(call);
        if (!mNeedRecord) {
            return;
        }
        saveEvent(NetworkTraceModel.SECURE_CONNECT_START);
    }
}
