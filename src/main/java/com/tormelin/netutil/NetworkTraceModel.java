/*
 * Collects the event times of one call in networkEventsMap, which callers fill through its getter
 * under the event-name constants, while id, url and timestamp are set apart. generateTraceItemMap
 * then pairs start and end events into phase durations through putDuration. A report is therefore
 * only as complete as the events recorded before it is built.
 */
package com.tormelin.netutil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timeline of one OkHttp call: the time (elapsedRealtime, ms) of each event, turned into the
 * durations of its phases for a report.
 */
public class NetworkTraceModel {
    /**
     * Keys of networkEventsMap; each START/END pair, and ACQUIRED/RELEASED, bounds one reported
     * phase.
     */
    public static final String CALL_START = "callStart";
    public static final String CALL_END = "callEnd";
    public static final String DNS_START = "dnsStart";
    public static final String DNS_END = "dnsEnd";
    public static final String CONNECT_START = "connectStart";
    public static final String CONNECT_END = "connectEnd";
    public static final String SECURE_CONNECT_START = "secureConnectStart";
    public static final String SECURE_CONNECT_END = "secureConnectEnd";
    public static final String CONNECTION_ACQUIRED = "connectionAcquired";
    public static final String CONNECTION_RELEASED = "connectionReleased";
    public static final String REQUEST_HEADERS_START = "requestHeadersStart";
    public static final String REQUEST_HEADERS_END = "requestHeadersEnd";
    public static final String REQUEST_BODY_START = "requestBodyStart";
    public static final String REQUEST_BODY_END = "requestBodyEnd";
    public static final String RESPONSE_HEADERS_START = "responseHeadersStart";
    public static final String RESPONSE_HEADERS_END = "responseHeadersEnd";
    public static final String RESPONSE_BODY_START = "responseBodyStart";
    public static final String RESPONSE_BODY_END = "responseBodyEnd";

    /**
     * The map is concurrent, so events can be written and read from different threads without
     * locks; a repeated event replaces the earlier time.
     */
    private final Map<String, Long> networkEventsMap = new ConcurrentHashMap<>();
    private String id;
    private long timestamp;
    private String url;

    public Map<String, Long> getNetworkEventsMap() {
        return networkEventsMap;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The report of a finished call: id, url, start time, method and the duration (ms) of each
     * phase that took place. Empty until the call has both started and ended.
     */
    public Map<String, Object> generateTraceItemMap(boolean isGet) {
        // Insertion order keeps the report keys as Id, Url, Timestamp, Method, then the durations.
        Map<String, Object> map = new LinkedHashMap<>();
        // A call missing either end, for example one still running, gives an empty map rather than
        // partial data.
        if (!networkEventsMap.containsKey(CALL_START) || !networkEventsMap.containsKey(CALL_END)) {
            return map;
        }
        map.put("Id", id);
        map.put("Url", url);
        map.put("Timestamp", timestamp);
        // Any call not marked as GET is reported as POST.
        map.put("Method", isGet ? "GET" : "POST");
        putDuration(map, "TotalDuration", CALL_START, CALL_END);
        putDuration(map, "DnsDuration", DNS_START, DNS_END);
        putDuration(map, "ConnectDuration", CONNECT_START, CONNECT_END);
        putDuration(map, "SecureConnectDuration", SECURE_CONNECT_START, SECURE_CONNECT_END);
        putDuration(map, "ConnectionDuration", CONNECTION_ACQUIRED, CONNECTION_RELEASED);
        putDuration(map, "RequestHeadersDuration", REQUEST_HEADERS_START, REQUEST_HEADERS_END);
        putDuration(map, "RequestBodyDuration", REQUEST_BODY_START, REQUEST_BODY_END);
        putDuration(map, "ResponseHeadersDuration", RESPONSE_HEADERS_START, RESPONSE_HEADERS_END);
        putDuration(map, "ResponseBodyDuration", RESPONSE_BODY_START, RESPONSE_BODY_END);
        return map;
    }

    /**
     * Example: dnsStart 1000 and dnsEnd 1035 put DnsDuration 35. A phase missing either time, such
     * as a plain HTTP call without a TLS handshake, leaves its key out.
     */
    private void putDuration(Map<String, Object> map, String key, String start, String end) {
        Long startTime = networkEventsMap.get(start);
        Long endTime = networkEventsMap.get(end);
        if (startTime != null && endTime != null) {
            map.put(key, endTime - startTime);
        }
    }
}
