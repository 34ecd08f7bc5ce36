/*
 * Implements ATSplashAdListener with empty bodies for its six callbacks, so a subclass such as the
 * one in SplashAdImpl can override only the load, timeout and no-fill events.
 */
package com.tormelin.advertise.toponadvertise

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener

/** A splash ad listener that ignores every event its subclass does not override. */
open class SplashAdListener : ATSplashAdListener {
    override fun onAdLoaded(isTimeout: Boolean) {
    }

    override fun onAdLoadTimeout() {
    }

    override fun onNoAdError(adError: AdError?) {
    }

    override fun onAdShow(entity: ATAdInfo?) {
    }

    override fun onAdClick(entity: ATAdInfo?) {
    }

    override fun onAdDismiss(entity: ATAdInfo?, splashAdExtraInfo: ATSplashAdExtraInfo?) {
    }
}
