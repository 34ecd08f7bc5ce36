package com.tormelin.common;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.tormelin.common.data.ObjectPoolCenter;

import app.config.AppConfig;

/**
 * App-level callbacks registered while the home screen lives: pooled objects are dropped when
 * the system asks the app to trim memory.
 */
public class AppLifecycleRegistry implements ComponentCallbacks2 {
    public static final AppLifecycleRegistry INSTANCE = new AppLifecycleRegistry();

    public void register() {
        AppConfig.appContext.registerComponentCallbacks(this);
    }

    public void unregister() {
        AppConfig.appContext.unregisterComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            ObjectPoolCenter.clearAll();
        }
    }

    @Override
    public void onLowMemory() {
        ObjectPoolCenter.clearAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
