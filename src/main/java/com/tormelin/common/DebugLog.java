package com.tormelin.common;

import android.util.Log;

import app.config.AppConfig;

/** Debug output, written in debug builds only. */
public class DebugLog {

    public static void print(String message) {
        if (AppConfig.DEBUG) {
            Log.d("DebugLog", String.valueOf(message));
        }
    }
}
