/*
 * A process-wide singleton that holds monitoring settings, given through setters that can be
 * chained, and derives values from them for the monitoring code: debug mode, emulator, upload
 * readiness and the base request parameters. reportEvent is the way out for events. It copies the
 * data, queues up to 50 events while there is no callback or analytics is not ready, and on the
 * first ready call sends the queue in order before the new event.
 */
package com.tormelin.shennong;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Base64;

import com.tormelin.shennong.config.SnServerConfig;
import com.tormelin.shennong.trace.IReportCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the monitoring settings of the process (application, ids, versions) and hands events to
 * the app through {@link IReportCallback}. Events sent before analytics is ready are kept and sent
 * with the next event once it is.
 */
public class ShennongCore {

    private static final ShennongCore INSTANCE = new ShennongCore();
    /**
     * While waiting, events past the 50th are dropped; they do not replace older ones.
     */
    private static final int MAX_PENDING = 50;

    /**
     * A new random id at each process start, sent with every set of base parameters.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Each entry is {event name, copied data map}; access is guarded by synchronizing on the list
     * itself.
     */
    private final List<Object[]> pending = new ArrayList<>();
    private Application application;
    private IReportCallback reportCallback;
    private String appId;
    private String userId;
    private String language;
    private String channel;
    private String packageName;
    private String version;
    private String sdkVersion;
    private String appInfo;
    private boolean anrEnabled;

    public static ShennongCore getInstance() {
        return INSTANCE;
    }

    public static ShennongCore instance() {
        return INSTANCE;
    }

    public ShennongCore setApplication(Application application) {
        this.application = application;
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public Application getContext() {
        return application;
    }

    public ShennongCore setReportCallback(IReportCallback callback) {
        this.reportCallback = callback;
        return this;
    }

    public ShennongCore setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public ShennongCore setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public ShennongCore setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public ShennongCore setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ShennongCore setLanguage(String language) {
        this.language = language;
        return this;
    }

    /**
     * Unlike the setters above, these return nothing and cannot be chained.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String sdkVersion() {
        return sdkVersion;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public void setAnrEnabled(boolean anrEnabled) {
        this.anrEnabled = anrEnabled;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Nothing is monitored before the application is set. */
    public boolean isDisabled() {
        return application == null;
    }

    public boolean isDebug() {
        // True only for a debuggable build, and false before the application is set.
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isSdkLogEnabled() {
        // SDK logging and verbose logging both follow the debuggable flag.
        return isDebug();
    }

    public boolean isVerboseLog() {
        return isDebug();
    }

    public boolean isEmulator() {
        // A null FINGERPRINT matches none of the fingerprint checks; a match on any one of the
        // checks counts as an emulator.
        String fp = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        return fp.startsWith("generic") || fp.contains("emulator") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /** Uploads start once the server switches have been loaded. */
    public boolean isSupportUpload() {
        return application != null && SnServerConfig.INSTANCE.isConfigLoaded();
    }

    public int getAnrMaxCount() {
        // These limits are fixed and not read from the server config.
        return 20;
    }

    public int getEvilMethodMaxCount() {
        return 200;
    }

    public int getEvilMethodUploadCount() {
        return 50;
    }

    public String getVersionName() {
        try {
            // Reads the installed version name; any failure, including an application that is not
            // yet set, gives an empty string.
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The parameters every request to the monitoring server carries. */
    public JSONObject getBaseParam() {
        JSONObject json = new JSONObject();
        // Unset fields are null, and putting null into JSONObject removes the key, so unset values
        // are missing from the result rather than sent as null.
        try {
            json.put("appId", appId);
            json.put("userId", userId);
            json.put("language", language);
            json.put("channel", channel);
            json.put("packageName", packageName);
            json.put("versionName", getVersionName());
            json.put("version", version);
            json.put("sdkVersion", sdkVersion);
            json.put("sessionId", sessionId);
            json.put("anrEnabled", anrEnabled);
            json.put("appInfo", appInfo);
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.SDK_INT);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** Upload bodies are sent as Base64 of the UTF-8 JSON. */
    public String encryptJson(String json) {
        // NO_WRAP keeps the output on one line; for example, "{}" becomes "e30=". Null input gives
        // an empty string.
        return json == null ? "" : Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String encryptEvilJson(String json) {
        // Uses the same encoding as encryptJson.
        return encryptJson(json);
    }

    public void report(String type, Map<String, ?> data) {
        // Same as reportEvent, with the type as the event name.
        reportEvent(type, data);
    }

    @SuppressWarnings("unchecked")
    public void reportEvent(String event, Map<String, ?> data) {
        // Read once into a local, so the check and the calls below use the same callback even if
        // it is replaced meanwhile.
        IReportCallback callback = reportCallback;
        // Copied so that later changes to the caller's map do not alter a queued event; the cast
        // only widens the value type.
        Map<String, Object> map = data == null ? new HashMap<>() : new HashMap<>((Map<String, Object>) data);
        synchronized (pending) {
            // While not ready, the event is queued and nothing is sent. For example, three events
            // queued this way are sent, followed by the fourth, when the fourth arrives after
            // analytics is ready.
            if (callback == null || !callback.isSaReady()) {
                if (pending.size() < MAX_PENDING) {
                    pending.add(new Object[]{event, map});
                }
                return;
            }
            // Queued events are sent in arrival order, inside the lock, so no other thread can add
            // to the list during the flush.
            for (Object[] item : pending) {
                callback.onReport((String) item[0], (Map<String, Object>) item[1]);
            }
            pending.clear();
        }
        // The new event is sent last, after the lock is released.
        callback.onReport(event, map);
    }
}
