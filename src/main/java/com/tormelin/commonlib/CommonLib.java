package com.tormelin.commonlib;

import android.content.Context;

import com.tormelin.frame.ThreadHelper;

import app.config.AppConfig;

/**
 * Start of the common library: hands the app context to every holder that the helpers read.
 */
public class CommonLib {
    public static boolean debugMode = AppConfig.DEBUG;

    public static void init(Context context) {
        setContext(context);
        PreferenceHelper.init();
        GlobalPrefs.enabled = true;
    }

    /**
     * Sets the context the helpers use for resources; a resource-wrapping context passed here
     * replaces the plain one.
     */
    public static void setContext(Context context) {
        AppConfig.init(context);
        AppContext.context = context;
        AppGlobal.context = context;
        ThreadHelper.appContext = context;
    }

    /** The "setting" preferences. */
    public static PreferenceHelper getSettings() {
        return PreferenceHelper.getSettings();
    }
}
