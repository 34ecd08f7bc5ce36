/*
 * Implements every AnalyticsApi call with an empty body, so an SDK subclass overrides only what it
 * supports and the other calls are dropped. The callbacks passed to handleAppLink,
 * requestInstallRefer and requestRemoteConfig are not called unless a subclass does so.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.advertise.AdSdkType;

import java.util.Map;

/** Base of the analytics SDKs: each call does nothing until an SDK overrides it. */
public abstract class AnalyticsApiAdapter implements AnalyticsApi {
    @Override
    public AdSdkType getSdkType() {
        return AdSdkType.NONE;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void handleAppLink(Context context, EventListener callBack) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public void logEvent(String eventName) {
    }

    @Override
    public void logEvent(String eventName, String label) {
    }

    @Override
    public void logEvent(String eventName, Map<String, String> parameter) {
    }

    @Override
    public void logEvent(Context context, String eventName, Map<String, String> parameter) {
    }

    @Override
    public void onEvent(Context context, String eventName, Bundle data) {
    }

    @Override
    public void requestInstallRefer(EventListener callBack) {
    }

    @Override
    public void requestRemoteConfig(AnalyticsUserEvent remoteConfigCallBack) {
    }
}
