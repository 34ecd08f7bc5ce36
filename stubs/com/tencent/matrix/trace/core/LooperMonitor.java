package com.tencent.matrix.trace.core;

import android.os.Looper;
import android.util.Printer;

import com.tencent.matrix.trace.listeners.ILooperListener;
import com.tencent.matrix.trace.util.TimeUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-trace-canary, the customised build the app used; not served): watches the main looper through
 * its message log printer. "&gt;&gt;&gt;&gt;&gt;" lines start a message and "&lt;&lt;&lt;&lt;&lt;" lines end it.
 */
public final class LooperMonitor {
    private static final CopyOnWriteArrayList<ILooperListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static boolean installed;
    private static long wallStart;

    private LooperMonitor() {
    }

    public static synchronized void register(ILooperListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
        if (!installed) {
            installed = true;
            Looper.getMainLooper().setMessageLogging(PRINTER);
        }
    }

    public static synchronized void unregister(ILooperListener listener) {
        LISTENERS.remove(listener);
    }

    private static final Printer PRINTER = x -> {
        if (x.startsWith(">>>>")) {
            TimeUtil.msgStart();
            wallStart = System.currentTimeMillis();
            for (ILooperListener l : LISTENERS) {
                if (l.isValid()) {
                    l.onDispatchBegin(x, wallStart);
                }
            }
        } else if (x.startsWith("<<<<")) {
            for (ILooperListener l : LISTENERS) {
                if (l.isValid()) {
                    l.onDispatchEnd(x, wallStart);
                }
            }
        }
    };
}
