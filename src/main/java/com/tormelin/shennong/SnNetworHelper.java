/*
 * Posts JSON bodies to a server with HttpURLConnection, retrying until one counts as ok, and can
 * send the last outcome as a "SnNetwork" event through ShennongCore. It also follows activities
 * once start has registered lifecycle callbacks on the Application held by ShennongCore. Those
 * callbacks keep a count of started activities, which drives the foreground and background
 * listeners, and a list of the last five resumed activity class names, read by getCurrentPage and
 * getAdPage. All of this state lives in the one static instance, so the static helpers and the
 * callbacks share it. The request path goes request, then post in a loop, then reportResult, then
 * report.
 */
package com.tormelin.shennong;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tormelin.shennong.app.IOnAppStatusChangedListener;
import com.tormelin.shennong.bean.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Posts data to the monitoring server and follows the app's activities: whether the app is in
 * the foreground and which pages were shown last.
 */
public class SnNetworHelper {

    /**
     * The only instance: every static method and every lifecycle callback reads and writes its
     * fields.
     */
    public static final SnNetworHelper instance = new SnNetworHelper();
    /**
     * With a cap of five, resuming six activities A to F leaves B, C, D, E and F in the list.
     */
    private static final int MAX_PAGES = 5;
    /**
     * Used as both the connect timeout and the read timeout of each attempt, so one attempt can
     * last longer than 15 seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Copy-on-write, so the lifecycle callbacks can iterate over it while another thread adds a
     * listener.
     */
    private final List<IOnAppStatusChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Every access synchronizes on the list itself. The newest name is at the end.
     */
    private final LinkedList<String> pages = new LinkedList<>();
    /**
     * Number of activities between onActivityStarted and onActivityStopped. Above zero means the
     * app is in the foreground.
     */
    private int startedCount;
    /**
     * Set once the callbacks are registered, so later calls to start return at once.
     */
    private boolean started;

    public void addListener(IOnAppStatusChangedListener listener) {
        // A listener already present (by equals) is not added again, so it is never told twice of
        // one change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isAppForeground() {
        return startedCount > 0;
    }

    /** Sends one request result as a "SnNetwork" event. */
    public void report(String type, String url, String msg, String code, boolean isRetry, long startTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("url", url);
        map.put("msg", msg);
        map.put("code", code);
        map.put("isRetry", isRetry);
        // Uses the uptime clock, like the start value that request takes. For example, a start of
        // 1000 and a current time of 1450 give 450. A startTime of 0 or less gives 0.
        map.put("costTime", startTime > 0 ? android.os.SystemClock.uptimeMillis() - startTime : 0);
        ShennongCore.getInstance().reportEvent("SnNetwork", map);
    }

    /** The pages shown last, oldest first. */
    public String getStacks() {
        return getAdPage();
    }

    public static boolean isForeground() {
        return instance.isAppForeground();
    }

    public static String getCurrentPage() {
        synchronized (instance.pages) {
            // Class name of the newest resumed activity, or an empty string before the first
            // resume.
            return instance.pages.isEmpty() ? "" : instance.pages.getLast();
        }
    }

    /** The last pages shown, oldest first. */
    public static String getAdPage() {
        synchronized (instance.pages) {
            // Copies the list under the lock, then joins it oldest to newest with ">", for example
            // "a.Main>a.Detail". An empty list gives "".
            return String.join(">", new ArrayList<>(instance.pages));
        }
    }

    public static void reportException(String type, String url, String msg, String code, boolean isRetry, long startTime) {
        instance.report(type, url, msg, code, isRetry, startTime);
    }

    public static void reportResult(String type, String url, String result, String code, Boolean isRetry, long startTime) {
        // A null isRetry counts as false.
        instance.report(type, url, result, code, isRetry != null && isRetry, startTime);
    }

    /** Starts following the activities of the application set on {@link ShennongCore}. */
    public static void start() {
        Application app = ShennongCore.getInstance().getApplication();
        // With no application, nothing is registered and started stays false, so a later call can
        // try again.
        if (app == null || instance.started) {
            return;
        }
        instance.started = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: only the step from 0 to 1 tells the listeners, passing the
                // intent of the activity that just started.
                if (instance.startedCount++ == 0) {
                    for (IOnAppStatusChangedListener l : instance.listeners) {
                        l.onForeground(activity.getIntent());
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (instance.pages) {
                    // A name is stored for each resume, not for each activity, so an activity
                    // resumed twice appears twice.
                    instance.pages.add(activity.getClass().getName());
                    if (instance.pages.size() > MAX_PAGES) {
                        instance.pages.removeFirst();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The check above zero keeps the count from going negative when an activity that
                // started before these callbacks existed is stopped. For example, A starts (1), B
                // starts (2), A stops (1), then B stops (0) and onBackground gets B's intent.
                if (instance.startedCount > 0 && --instance.startedCount == 0) {
                    for (IOnAppStatusChangedListener l : instance.listeners) {
                        l.onBackground(activity.getIntent());
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static ResponseData postData(String url, String body, String type) {
        // One attempt, not marked as a retry, with the result always reported.
        return request(url, body, type, false, 1, true);
    }

    public static ResponseData postDataWithRetry(String url, String body, String type, boolean isRetry, int tryCount, boolean report) {
        return request(url, body, type, isRetry, tryCount, report);
    }

    /**
     * Posts the body as JSON up to tryCount times, until the server answers 200. When report is
     * set, the last result is sent as an event.
     */
    public static ResponseData request(String url, String body, String type, boolean isRetry, int tryCount, boolean report) {
        // Taken once, before the first attempt, so the reported cost covers every attempt.
        long start = android.os.SystemClock.uptimeMillis();
        ResponseData data = null;
        // A tryCount of 0 or less still makes one attempt, so data is never null after the loop.
        for (int i = 0; i < Math.max(1, tryCount); i++) {
            // Each attempt after the first is marked as a retry. When isRetry is passed in, all of
            // them are.
            data = post(url, body, isRetry || i > 0);
            // A 200 with an empty body is not ok, so it is tried again.
            if (data.isOk()) {
                break;
            }
        }
        if (report) {
            // Only the last attempt is reported, as "ok" or its error text, together with its code
            // and retry flag.
            reportResult(type, url, data.isOk() ? "ok" : data.getErrorMsg(), String.valueOf(data.getCode()), data.isRetry(), start);
        }
        return data;
    }

    private static ResponseData post(String url, String body, boolean retry) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The stream is closed before the response code is read. A null body is sent as an
            // empty string.
            try (OutputStream out = conn.getOutputStream()) {
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // For codes of 400 and above the body comes from the error stream, which can be null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = "";
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                // Copies the body in chunks of 4096 bytes until read reports nothing more.
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                in.close();
                text = buf.toString("UTF-8");
            }
            // The body is kept only for 200. Any other code keeps the HTTP reason phrase as its
            // error text instead.
            return new ResponseData(code, code == 200 ? text : null, code == 200 ? null : conn.getResponseMessage(), retry);
        } catch (Exception e) {
            // Any exception, such as a bad URL or a timeout, gives code -1. A null message becomes
            // the text "null".
            return new ResponseData(-1, null, String.valueOf(e.getMessage()), retry);
        } finally {
            if (conn != null) {
                // Runs on every path, including after an exception.
                conn.disconnect();
            }
        }
    }
}
