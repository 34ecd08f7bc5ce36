package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): the result of a native ad load. */
public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
