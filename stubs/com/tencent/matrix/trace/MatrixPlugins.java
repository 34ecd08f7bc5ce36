package com.tencent.matrix.trace;

import android.app.Application;

import com.tencent.matrix.util.MatrixLog;

/**
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-trace-canary, the customised build the app used; not served): the entry that installs Matrix's
 * trace plugins. Those plugins are not shipped here, so init only sets the log level and start/stop
 * only mark the state.
 */
public final class MatrixPlugins {
    private static Application application;
    private static volatile boolean started;

    private MatrixPlugins() {
    }

    public static void init(Application app) {
        init(app, false);
    }

    public static void init(Application app, boolean debug) {
        application = app;
        MatrixLog.setIsDebug(debug);
    }

    public static void start() {
        started = application != null;
    }

    public static void stop() {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }
}
