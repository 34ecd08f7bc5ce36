package com.tormelin.advertise.app;

import android.os.SystemClock;

/** A reward was granted: the times are recorded and the waiting screens are told. */
public class RewardAdHelper {
    public static void notifyReward() {
        long now = SystemClock.elapsedRealtime();
        AdvertiseTimer.startElapsedTime = now;
        AdWatchRecord.lastWatchTime = now;
        RewardTimeState.lastRewardTime = now;
        AdWatchMonitor.notifyWatched();
        AdvertiseManager.notifyUpdate();
    }
}
