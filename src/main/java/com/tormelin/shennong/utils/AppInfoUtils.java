/*
 * Static helpers: one gives a context's package name, the other reads the blocked-message timeout
 * from SnServerConfig with a fallback of 5000.
 */
package com.tormelin.shennong.utils;

import android.content.Context;

import com.tormelin.shennong.config.SnServerConfig;

public class AppInfoUtils {
    /** Server key of the time after which a main-thread message counts as blocked. */
    public static final String KEY_BLOCK_MESSAGE_TIMEOUT = "blockMessageTimeout";
    private static final long DEFAULT_BLOCK_MESSAGE_TIMEOUT = 5000L;

    public static String getPackageName(Context context) {
        // A null context gives an empty string instead of throwing.
        return context == null ? "" : context.getPackageName();
    }

    public static long getBlockMessageTimeout() {
        int value = SnServerConfig.INSTANCE.getInt(KEY_BLOCK_MESSAGE_TIMEOUT);
        // Zero or a negative server value falls back to the default, so 0 gives 5000.
        return value > 0 ? value : DEFAULT_BLOCK_MESSAGE_TIMEOUT;
    }
}
