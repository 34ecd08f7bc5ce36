package com.tencent.matrix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary, the customised build the app used; not served): its shared worker thread, the main-thread handler, and named extra threads. */
public final class MatrixHandlerThread {
    private static HandlerThread defaultThread;
    private static Handler defaultHandler;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private MatrixHandlerThread() {
    }

    /** A handler on the shared "default_matrix_thread", started on first use. */
    public static synchronized Handler getDefaultHandler() {
        if (defaultHandler == null) {
            defaultThread = new HandlerThread("default_matrix_thread");
            defaultThread.start();
            defaultHandler = new Handler(defaultThread.getLooper());
        }
        return defaultHandler;
    }

    public static Handler getDefaultMainHandler() {
        return MAIN_HANDLER;
    }

    /** A new, started thread with the given name and thread priority. */
    public static HandlerThread getNewHandlerThread(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return thread;
    }
}
