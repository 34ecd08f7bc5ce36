package com.tormelin.commonlib.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import app.config.AppConfig;

/**
 * Device identifiers: the Android id stands for the device.
 */
public class DeviceIdUtils {

    public static String getAndroidId() {
        return getDeviceId(AppConfig.appContext);
    }

    public static String getDeviceId() {
        return getDeviceId(AppConfig.appContext);
    }

    /** The Android id, or null when the system has none. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A new random id without dashes. */
    public static String createUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
