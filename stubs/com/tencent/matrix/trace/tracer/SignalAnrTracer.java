package com.tencent.matrix.trace.tracer;

import android.os.Build;

/**
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-trace-canary, the customised build the app used; not served). The SIGQUIT (ANR) catcher is native
 * code in libtrace-canary.so, which is not shipped here: loadSo() finds no library, isSoLoad()
 * stays false and no signal handler is installed.
 */
public final class SignalAnrTracer {
    private static boolean soLoaded;

    private SignalAnrTracer() {
    }

    public static void loadSo() {
        try {
            System.loadLibrary("trace-canary");
            soLoaded = true;
        } catch (Throwable e) {
            soLoaded = false;
        }
    }

    public static boolean isSoLoad() {
        return soLoaded;
    }

    /** Installs the native SIGQUIT handler once the library is loaded; without it nothing is hooked. */
    public static void handlerSigQuit() {
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk") || "robolectric".equals(Build.FINGERPRINT);
    }
}
