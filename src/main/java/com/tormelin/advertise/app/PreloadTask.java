/*
 * A Runnable that, when run, first removes itself from AdPreloadManager's tasks and then preloads
 * its one ad unit through AdvertiseHelper2.
 */
package com.tormelin.advertise.app;

import com.tormelin.advertise.AdvertiseHelper2;

import java.util.Collections;

/** A delayed preload of one reward ad unit. */
public class PreloadTask implements Runnable {
    private final String adId;

    public PreloadTask(String adId) {
        this.adId = adId;
    }

    @Override
    public void run() {
        AdPreloadManager.removeTask(this);
        AdvertiseHelper2.preload(Collections.singletonList(adId));
    }
}
