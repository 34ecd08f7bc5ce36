package com.tormelin.advertise.app;

/** When the last reward was granted and when it was committed to the server (elapsedRealtime). */
public class RewardTimeState {
    public static long lastRewardTime;
    public static long lastRewardCommitTime;
}
