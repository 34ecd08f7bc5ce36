/*
 * Exposes AppConfig.DEBUG through a shared instance, reading the flag afresh on each call.
 */
package com.tormelin.commonlib.utils;

import app.config.AppConfig;

public class DebugConfig {
    private static final DebugConfig INSTANCE = new DebugConfig();

    public static DebugConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDebugMode() {
        return AppConfig.DEBUG;
    }
}
