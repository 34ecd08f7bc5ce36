package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not rebuilt here. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
