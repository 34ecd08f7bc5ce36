package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not rebuilt here. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
