package com.tormelin.commonlib.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.config.AppConfig;

/**
 * Guards against repeated clicks and requests, plus a few process and file checks.
 *
 * <p>The interval checks (canClick, checkInterval, isValidClick, ... under their various names)
 * all answer the same question: true when the last accepted call with this id lies at least
 * interval ms back, in which case this call is recorded as the new last one; false while a call
 * repeats within the interval.
 */
public class ClickUtils {
    private static final Map<Object, Long> LAST = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean suppressed;
    private static volatile long serverTimeOffset;

    public static synchronized boolean canClick(Object id, long interval) {
        long now = System.currentTimeMillis();
        Long last = LAST.get(id);
        if (last != null && now - last < interval && now >= last) {
            return false;
        }
        LAST.put(id, now);
        return true;
    }

    public static boolean canRequest(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean checkClick(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean checkClickInterval(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean checkClickable(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean checkInterval(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean checkRepeat(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean isAllowed(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean isClickAllowed(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean isFastClick(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean isNotFastClick(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean isQuickClick(Object id, long interval) {
        return canClick(id, interval);
    }

    public static boolean isValidClick(Object id, long interval) {
        return canClick(id, interval);
    }

    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    /** While set, background and foreground bookkeeping of the app is skipped. */
    public static boolean isSuppressed() {
        return suppressed;
    }

    public static void setSuppressed(boolean value) {
        suppressed = value;
    }

    /** Seconds the local clock is ahead of the server's, as last measured. */
    public static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public static void setServerTimeOffset(long seconds) {
        serverTimeOffset = seconds;
    }

    /** Name of the current process, such as "package" or "package:web". */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) AppConfig.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return AppConfig.appContext.getPackageName();
    }

    /** A missing or empty file counts as broken. */
    public static boolean isBroken(File file) {
        return file == null || !file.exists() || file.length() == 0;
    }

    public static boolean isInvalid(File file) {
        return isBroken(file);
    }

    public static boolean isInvalidFile(File file) {
        return isBroken(file);
    }

    /** Deletes the files in dir (recursively) whose names end with suffix. */
    public static void deleteFilesBySuffix(File dir, String suffix) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteFilesBySuffix(f, suffix);
            } else if (f.getName().endsWith(suffix)) {
                f.delete();
            }
        }
    }
}
