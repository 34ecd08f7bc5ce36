/*
 * Static registry of screens that refresh when the rewarded-ad state changes;
 * AdAppHelper.refreshRewardState and RewardAdHelper.notifyReward both call notifyUpdate.
 */
package com.tormelin.advertise.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the registered screens when the rewarded-ad state changed (a reward was granted). */
public class AdvertiseManager {
    /**
     * Copy-on-write, so a listener may unregister itself inside onAdUpdate while the loop runs.
     */
    private static final List<AdListener> listeners = new CopyOnWriteArrayList<>();

    public interface AdListener {
        void onAdUpdate();
    }

    public static void registerListener(AdListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterListener(AdListener listener) {
        listeners.remove(listener);
    }

    public static void notifyUpdate() {
        for (AdListener listener : listeners) {
            listener.onAdUpdate();
        }
    }
}
