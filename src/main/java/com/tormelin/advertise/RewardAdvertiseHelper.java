package com.tormelin.advertise;

import android.os.Bundle;

/** The state of full-screen ads shared by the loaders and the callers that show them. */
public class RewardAdvertiseHelper {
    /** Set from the moment a rewarded ad starts playing until its reward; no preload runs meanwhile. */
    public static volatile boolean isRewardAdPlayingUtilReward;
    private static volatile boolean isRewardAdShow;

    public static boolean isIsRewardAdShow() {
        return isRewardAdShow;
    }

    public static void setIsRewardAdShow(boolean show) {
        isRewardAdShow = show;
    }

    /** An ad waiting in the preload queue, with the data of its request. */
    public static class PreparingAdvertise {
        public AdvertiseHelper2.AdItem advertise;
        public Bundle data;
    }
}
