package com.tormelin.commonlib;

import android.app.Application;

import com.tencent.mmkv.MMKV;

/**
 * Start-up steps of the common library that need the application.
 */
public class AppInitializer {

    /** Opens the MMKV store that PreferenceHelper.getMmkv returns. */
    public static void init(Application application) {
        MMKV.initialize(application);
    }

    /**
     * Runs after start: loads the preference files on a background thread, so later reads on
     * the main thread find them in memory.
     */
    public static void initDelayed() {
        CommonExecutors.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                PreferenceHelper.getInstance().getBoolean("", false);
                PreferenceHelper.getSettings().getBoolean("", false);
                GlobalPrefs.getPrefs().getBoolean("", false);
            }
        });
    }
}
