package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not rebuilt here: the reward a watched ad grants. */
public interface RewardItem {
    int getAmount();

    String getType();
}
