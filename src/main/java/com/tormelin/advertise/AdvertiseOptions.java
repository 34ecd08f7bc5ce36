package com.tormelin.advertise;

import android.os.Bundle;

/** Options of a reward load through the old loadRewardAd path. */
public class AdvertiseOptions {
    public Bundle extras;
    public RewardVediolAdvertiseListener listener;
}
