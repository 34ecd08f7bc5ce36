package com.tormelin.analytics;

import android.app.Activity;
import android.content.Context;

import com.tormelin.advertise.AdSdkType;

/**
 * Fallback bodies for AnalyticsApi hooks: the ad SDK type is NONE, and every lifecycle, attach,
 * event and user callback does nothing.
 */
public final class AnalyticsDefaults {
    public static AdSdkType getAdSdkType(AnalyticsApi obj) {
        return AdSdkType.NONE;
    }

    public static void onActivityCreate(AnalyticsApi obj, Activity activity) {
    }

    public static void onActivityResume(AnalyticsApi obj, Activity activity) {
    }

    public static void onActivityPause(AnalyticsApi obj, Activity activity) {
    }

    public static void onActivityDestroy(AnalyticsApi obj, Activity activity) {
    }

    public static void onAppAttach(AnalyticsApi obj, Context context) {
    }

    public static void onEvent(AnalyticsApi obj, EventListener listener) {
    }

    public static void onUserEvent(AnalyticsApi obj, AnalyticsUserEvent event) {
    }
}
