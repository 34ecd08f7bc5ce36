/*
 * Keeps an uptime start mark and installs one process-wide crash handler that reports the thread
 * and stack trace, then passes the crash to the handler set before it. attach reports the uptime
 * since startMonitor only when startMonitor ran first, since startTime stays 0 otherwise.
 */
package com.cd.hacker;

import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import com.cd.hacker.util.HackerUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports uncaught exceptions of the process (before the previous handler runs) and the time
 * from the start of monitoring to the application's attach.
 */
public class HackerMonitor {

    private static long startTime;
    private static Application application;
    private static boolean started;

    public static void startMonitor() {
        startTime = SystemClock.uptimeMillis();
    }

    public static void init(Application app) {
        application = app;
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        // Set under the class lock, so repeated calls never wrap the handler twice.
        started = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Map<String, Object> map = new HashMap<>();
            map.put("thread", thread.getName());
            map.put("crash", Log.getStackTraceString(e));
            HackerUtil.report("Crash", map);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    public static void attach(Application app) {
        if (application == null) {
            application = app;
        }
        if (startTime > 0) {
            Map<String, Object> map = new HashMap<>();
            // Uptime pauses in deep sleep; a mark of 1000 and attach at 1450 give cost 450.
            map.put("cost", SystemClock.uptimeMillis() - startTime);
            map.put("process", app.getPackageName());
            HackerUtil.report("AppAttach", map);
        }
    }
}
