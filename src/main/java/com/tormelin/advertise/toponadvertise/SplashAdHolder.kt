package com.tormelin.advertise.toponadvertise

import android.os.Bundle
import com.anythink.splashad.api.ATSplashAd
import com.tormelin.advertise.AdListener

/**
 * A loaded splash ad handed to TopOnSplashActivity, with the placement, the scene and the request
 * data its events are reported with.
 */
class SplashAdHolder(
    private val ad: ATSplashAd?,
    val placementId: String?,
    val extra: Bundle?,
    private var adListener: AdListener<*>?
) {
    companion object {
        /** The request data key of the scene the ad is shown in. */
        const val KEY_SCENE_ID = "sceneId"
    }

    val sceneId: String? = extra?.getString(KEY_SCENE_ID)

    /** The request data as a map. */
    val extraInfo: Map<String, Any> =
        extra?.keySet()?.mapNotNull { key -> extra.get(key)?.let { key to it } }?.toMap() ?: emptyMap()

    val listener: AdListener<*>?
        get() = adListener

    fun getAd(): ATSplashAd? = ad

    fun setListener(listener: AdListener<*>?) {
        adListener = listener
    }
}
