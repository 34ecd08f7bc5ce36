package com.tormelin.advertise;

/** Callbacks of a shown full-screen ad, with the reward. */
public interface RewardVediolAdvertiseListener extends NormalAdvertiseListener<AbstractRewardedAdvertise> {
    default void onAdReward(AdvertiseInfo info) {
    }
}
