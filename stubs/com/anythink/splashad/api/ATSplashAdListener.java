package com.anythink.splashad.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): the events of a splash ad. */
public interface ATSplashAdListener {
    void onAdLoaded(boolean isTimeout);

    void onAdLoadTimeout();

    void onNoAdError(AdError adError);

    void onAdShow(ATAdInfo entity);

    void onAdClick(ATAdInfo entity);

    void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo);
}
