package com.tormelin.advertise.app;

import com.tormelin.advertise.AdvertiseFactory;

/** Readies ads when the reader opens: the networks are started and the reward ads preloaded. */
public class AdAppInitializer {
    public static void init() {
        if (!AdvertiseFactory.hasInit()) {
            AdvertiseFactory.init();
        }
        AdPreloadManager.preloadAll();
    }
}
