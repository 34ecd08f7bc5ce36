package com.tormelin.advertise;

/** Holds an ad loaded through the old loadRewardAd / createAdHolder paths. */
public class AdvertiseHolder<T extends AdContent> {
    public T advertise;
}
