package com.tormelin.advertise.admob

import com.tormelin.advertise.AdContent
import com.tormelin.advertise.AdvertiseResult

/** What each AdMob format loads: view ads are AdvertiseResult, full-screen ads AdContent. */
typealias UnifiedNativeAdvertise = AdvertiseResult
typealias MaxAd = AdvertiseResult
typealias MaxInterstitialAdvertise = AdContent
typealias RewardedAdvertise = AdContent
typealias AppOpenAdvertise = AdContent
