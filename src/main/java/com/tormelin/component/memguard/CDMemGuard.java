/*
 * Registers a ComponentCallbacks2 on the application context, once per process, that turns
 * memory-trim signals into a MemoryTrim analytics event. The event carries the trim level and the
 * heap's used and maximum size in MB. init needs ThreadHelper.appContext to be set first; if it is
 * called earlier, it returns without registering and can be called again later.
 */
package com.tormelin.component.memguard;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.frame.ThreadHelper;

import java.util.HashMap;
import java.util.Map;

/** Reports when the system asks the app to free memory, with the heap in use. */
public class CDMemGuard {
    /**
     * Guarded by the synchronized init, so concurrent calls register the callback only once.
     */
    private static boolean inited;

    public static synchronized void init() {
        Context context = ThreadHelper.appContext;
        if (inited || context == null) {
            return;
        }
        inited = true;
        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Skips levels below TRIM_MEMORY_RUNNING_LOW, such as RUNNING_MODERATE; higher
                // running and background levels are reported.
                if (level < ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    return;
                }
                Runtime runtime = Runtime.getRuntime();
                Map<String, Object> map = new HashMap<>();
                map.put("level", level);
                // Whole MB, rounded down: 150,000,000 bytes in use gives 143.
                map.put("usedMb", (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024));
                map.put("maxMb", runtime.maxMemory() / (1024 * 1024));
                AnalyticsReporter.reportEvent("MemoryTrim", map);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                // The low-memory signal is reported as the highest trim level.
                onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
        });
    }
}
