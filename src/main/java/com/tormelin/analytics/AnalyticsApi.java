/*
 * Declares the calls the app makes on one analytics SDK. They cover setup, app links, install
 * referrer and remote config through callbacks, broadcast handling, and event logging. Logging
 * takes a name plus an optional label, parameter map, context or Bundle. AnalyticsApiAdapter gives
 * every call an empty default.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.advertise.AdSdkType;

import java.util.Map;

/** One analytics SDK, found through ServiceLoader. */
public interface AnalyticsApi {
    AdSdkType getSdkType();

    void init(Context context);

    void handleAppLink(Context context, EventListener callBack);

    void onReceive(Context context, Intent intent);

    void logEvent(String eventName);

    void logEvent(String eventName, String label);

    void logEvent(String eventName, Map<String, String> parameter);

    void logEvent(Context context, String eventName, Map<String, String> parameter);

    void onEvent(Context context, String eventName, Bundle data);

    void requestInstallRefer(EventListener callBack);

    void requestRemoteConfig(AnalyticsUserEvent remoteConfigCallBack);
}
