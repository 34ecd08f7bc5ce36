package com.tormelin.common;

import android.util.Log;

import app.config.AppConfig;

/** Ad debug output, written in debug builds only. */
public class AdLog {

    public static void log(String message) {
        if (AppConfig.DEBUG) {
            Log.d("AdLog", String.valueOf(message));
        }
    }
}
