/*
 * Keeps a static list of listeners and calls each one from notifyWatched, which
 * RewardAdHelper.notifyReward runs after a reward.
 */
package com.tormelin.advertise.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the registered views when an ad has been watched. */
public class AdWatchMonitor {
    /**
     * Copy-on-write lets a listener unregister during notifyWatched without breaking the loop;
     * register's contains check keeps each listener in once.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onWatchStateChanged();
    }

    public static void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public static void notifyWatched() {
        for (Listener listener : listeners) {
            listener.onWatchStateChanged();
        }
    }
}
