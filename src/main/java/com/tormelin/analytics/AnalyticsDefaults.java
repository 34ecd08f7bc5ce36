/*
 * Fallback implementations that take an AnalyticsApi: getAdSdkType answers AdSdkType.NONE, and
 * every lifecycle, event and user-event hook has an empty body. None of the methods reads its
 * arguments.
 */
package com.tormelin.analytics;

import android.app.Activity;
import android.content.Context;

import com.tormelin.advertise.AdSdkType;

public final class AnalyticsDefaults {
    public static AdSdkType getAdSdkType(AnalyticsApi api) {
        // Returns NONE whatever api is passed, including null, since the argument is never read.
        return AdSdkType.NONE;
    }

    public static void onActivityCreate(AnalyticsApi api, Activity activity) {
    }

    public static void onActivityResume(AnalyticsApi api, Activity activity) {
    }

    public static void onActivityPause(AnalyticsApi api, Activity activity) {
    }

    public static void onActivityDestroy(AnalyticsApi api, Activity activity) {
    }

    public static void onAppAttach(AnalyticsApi api, Context context) {
    }

    public static void onEvent(AnalyticsApi api, EventListener listener) {
    }

    public static void onUserEvent(AnalyticsApi api, AnalyticsUserEvent event) {
    }
}
