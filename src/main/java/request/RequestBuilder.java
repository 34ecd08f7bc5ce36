package request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.config.AppConfig;

import com.tormelin.net.app.NetInit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds backend URLs: the base URL (NetInit.baseUrl unless setBaseUrl or parseUrl gave another),
 * then "qt=&lt;protocol id&gt;" when a protocol is given, the added parameters in the order they
 * were added, raw query parts, and, unless made with false, the device parameters
 * (getDeviceParams). Parameter values are URL-encoded; a null value is sent empty.
 */
public class RequestBuilder {

    /** Query parameter that carries the protocol id. */
    public static final String PROTOCOL_KEY = "qt";

    private final Context context;
    private final boolean withDeviceParams;
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    private final StringBuilder rawQuery = new StringBuilder();
    private String baseUrl;

    public RequestBuilder() {
        this(null, true);
    }

    public RequestBuilder(boolean withDeviceParams) {
        this(null, withDeviceParams);
    }

    public RequestBuilder(Context context) {
        this(context, true);
    }

    public RequestBuilder(Context context, boolean withDeviceParams) {
        this.context = context;
        this.withDeviceParams = withDeviceParams;
    }

    public RequestBuilder addParam(String key, Object value) {
        if (key != null) {
            params.put(key, value);
        }
        return this;
    }

    public RequestBuilder add(String key, Object value) {
        return addParam(key, value);
    }

    public RequestBuilder put(String key, Object value) {
        return addParam(key, value);
    }

    public RequestBuilder append(String key, Object value) {
        return addParam(key, value);
    }

    public RequestBuilder addParams(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public RequestBuilder putAll(Map<String, ?> map) {
        return addParams(map);
    }

    /** Adds an already encoded query part ("a=1&b=2") as it is. */
    public RequestBuilder appendRaw(String query) {
        if (!TextUtils.isEmpty(query)) {
            if (rawQuery.length() > 0) {
                rawQuery.append('&');
            }
            rawQuery.append(query.startsWith("&") || query.startsWith("?") ? query.substring(1) : query);
        }
        return this;
    }

    /** Adds the extra query part a server answer handed over for the next request. */
    public RequestBuilder addExtData(String extData) {
        return appendRaw(extData);
    }

    public RequestBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public RequestBuilder setUrl(String url) {
        return parseUrl(url);
    }

    /** Takes url as the base: its query is kept and the added parameters follow it. */
    public RequestBuilder parseUrl(String url) {
        if (url == null) {
            return this;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return setBaseUrl(url);
        }
        setBaseUrl(url.substring(0, index));
        return appendRaw(url.substring(index + 1));
    }

    /** The URL without a protocol id. */
    public String buildUrl() {
        return build(null);
    }

    public String build() {
        return build(null);
    }

    public String buildUrl(int protocol) {
        return build(Integer.valueOf(protocol));
    }

    public String build(int protocol) {
        return build(Integer.valueOf(protocol));
    }

    public String toUrl(int protocol) {
        return build(Integer.valueOf(protocol));
    }

    public String buildProtocolUrl(int protocol) {
        return build(Integer.valueOf(protocol));
    }

    public String buildRequest(int protocol) {
        return build(Integer.valueOf(protocol));
    }

    public String buildSignedUrl(int protocol) {
        return build(Integer.valueOf(protocol));
    }

    public String buildWithTag(int protocol) {
        return build(Integer.valueOf(protocol));
    }

    private String build(Integer protocol) {
        String base = baseUrl != null ? baseUrl : NetInit.getBaseUrl();
        StringBuilder query = new StringBuilder();
        if (protocol != null) {
            query.append(PROTOCOL_KEY).append('=').append(protocol);
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            appendPair(query, entry.getKey(), entry.getValue());
        }
        if (rawQuery.length() > 0) {
            query.append(query.length() > 0 ? "&" : "").append(rawQuery);
        }
        if (withDeviceParams) {
            Context ctx = context != null ? context : AppConfig.getAppContext();
            String device = ctx != null ? getDeviceParams(ctx) : "";
            if (!device.isEmpty()) {
                query.append(query.length() > 0 ? "&" : "").append(device);
            }
        }
        if (query.length() == 0) {
            return base;
        }
        return base + (base.contains("?") ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?") + query;
    }

    private static void appendPair(StringBuilder query, String key, Object value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(encode(key)).append('=').append(encode(value == null ? "" : String.valueOf(value)));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The parameters that describe the device and app to the backend, as a query part:
     * mt (platform, 4 = Android), ver (app version name) and lang (language tag).
     */
    public static String getDeviceParams(Context context) {
        StringBuilder query = new StringBuilder();
        appendPair(query, "mt", 4);
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            // Without package information the version is sent empty.
        }
        appendPair(query, "ver", version);
        appendPair(query, "lang", Locale.getDefault().toLanguageTag());
        return query.toString();
    }
}
