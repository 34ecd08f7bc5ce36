package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not rebuilt here. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
