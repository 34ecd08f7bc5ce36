package com.cd.hacker.util;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs start-up tasks in order on the calling thread and reports a group that takes longer than
 * the timeout; also posts work to a background thread.
 */
public class HackerUtil {

    /** Receives the events of the monitor. */
    public interface ReportListener {
        void onReport(String event, Map<String, Object> data);
    }

    private static ReportListener listener;
    private static Application application;
    private static long timeout = 5000L;
    private static Handler handler;

    public static void setReportListener(Application app, ReportListener reportListener) {
        application = app;
        listener = reportListener;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setTimeout(long timeoutMs) {
        timeout = timeoutMs;
    }

    /** Runs the tasks now, in order. */
    public static void register(String name, Runnable... tasks) {
        long start = SystemClock.uptimeMillis();
        for (Runnable task : tasks) {
            task.run();
        }
        long cost = SystemClock.uptimeMillis() - start;
        if (cost > timeout) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("cost", cost);
            map.put("timeout", timeout);
            report("TaskTimeout", map);
        }
    }

    public static void report(String event, Map<String, Object> data) {
        ReportListener l = listener;
        if (l != null) {
            l.onReport(event, data);
        }
    }

    public static synchronized void post(Runnable runnable) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("hacker-util");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(runnable);
    }
}
