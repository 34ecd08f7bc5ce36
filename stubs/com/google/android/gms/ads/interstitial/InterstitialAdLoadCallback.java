package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not rebuilt here. */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
