/*
 * Builds an analytics event for each stage of an ad's life and passes it to an optional
 * AnalyticsListener. Each track method takes the caller's Bundle if one is given, or else a new
 * one. It writes a FLOW_SEQ step number and the ad's fields into that Bundle, then calls onEvent
 * with the matching event name. A null listener means nothing is sent. Steps 1–5 cover SDK init,
 * the ad request and the load result. Steps 10–13 cover open success, open failure, close and
 * reward. Load success, load failure and open failure also write a debug log through AppConfig
 * when AppConfig.isDebug is set.
 */
package com.tormelin.advertise.admob

import android.os.Build
import android.os.Bundle
import com.tormelin.analytics.AnalyticsListener
import com.tormelin.advertise.AdType
import app.config.AppConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

object AdmobAnalytics {

    /**
     * Bundle keys for event parameters; the track methods below write FLOW_SEQ, FLOW_MODEL,
     * AD_SOURCE, ERROR_CODE, AD_VALUE, AD_RESPONSE_ID, AD_UNIT_ID and AD_TYPE.
     */
    const val FLOW_SEQ = "flow_seq"
    const val FLOW_MEM = "flow_mem"
    const val FLOW_THREAD = "flow_thread"
    const val FLOW_MODEL = "flow_model"
    const val AD_SOURCE = "ad_source"
    const val ERROR_CODE = "error_code"
    const val AD_VALUE = "ad_value"
    const val AD_RESPONSE_ID = "ad_response_id"
    const val AD_UNIT_ID = "ad_unit_id"
    const val AD_TYPE = "ad_type"

    /**
     * Event names passed to AnalyticsListener.onEvent, one per tracked stage.
     */
    const val EVENT_SDK_INIT_START = "admob_sdk_init_start"
    const val EVENT_SDK_INIT_COMPLETE = "admob_sdk_init_complete"
    const val EVENT_AD_LOAD_SUCCESS = "admob_ad_load_success"
    const val EVENT_AD_REQUEST = "admob_ad_request"
    const val EVENT_AD_LOAD_FAIL = "admob_ad_load_fail"
    const val EVENT_AD_OPEN_FAIL = "admob_ad_open_fail"
    const val EVENT_AD_OPEN_SUCCESS = "admob_ad_open_success"
    const val EVENT_AD_CLOSE = "admob_ad_close"
    const val EVENT_REWARD_EARN = "admob_reward_earn"

    @JvmStatic
    fun trackSdkInitStart(listener: AnalyticsListener?) {
        // The two SDK init events always use a fresh Bundle, so they carry only their step number,
        // 1 or 2.
        val bundle = Bundle().apply {
            putInt(FLOW_SEQ, 1)
        }
        listener?.onEvent(
            EVENT_SDK_INIT_START, bundle
        )
    }

    @JvmStatic
    fun trackSdkInitComplete(listener: AnalyticsListener?) {
        val bundle = Bundle().apply {
            putInt(FLOW_SEQ, 2)
        }
        listener?.onEvent(
            EVENT_SDK_INIT_COMPLETE, bundle
        )
    }

    @JvmStatic
    fun trackAdRequest(
        adType: AdType,
        adPlacement: String?,
        bundle: Bundle?,
        listener: AnalyticsListener?
    ) {
        // The local bundle is the caller's own object when one is passed, not a copy. Fields
        // written here stay in it for any later track call that gets the same Bundle, and later
        // calls overwrite keys with the same name.
        val bundle = (bundle ?: Bundle()).apply {
            putInt(FLOW_SEQ, 3)
            putString(FLOW_MODEL, Build.MODEL)
            putString(AD_UNIT_ID, adPlacement)
            // Stores the enum constant's name, so the event value matches the AdType constant
            // exactly.
            putString(AD_TYPE, adType.name)
        }

        listener?.onEvent(
            EVENT_AD_REQUEST, bundle
        )
    }

    @JvmStatic
    fun trackAdLoadSuccess(
        bundle: Bundle?,
        adPlacement: String?,
        responseInfo: ResponseInfo?,
        listener: AnalyticsListener?,
    ) {
        val bundle = (bundle ?: Bundle()).apply {
            putInt(FLOW_SEQ, 4)
            // With a null responseInfo, putString stores null for the source and response id keys
            // instead of leaving them out.
            putString(AD_SOURCE, responseInfo?.mediationAdapterClassName)
            putString(AD_RESPONSE_ID, responseInfo?.responseId)
            putString(AD_UNIT_ID, adPlacement)
            putString(FLOW_MODEL, Build.MODEL)
        }

        listener?.onEvent(
            EVENT_AD_LOAD_SUCCESS, bundle
        )
        // With a null responseInfo, the safe toString on the nullable value logs the text "null".
        if (AppConfig.isDebug) {
            AppConfig.debugLog(AdmobHelper.appContext, adPlacement, responseInfo.toString())
        }
    }

    @JvmStatic
    fun trackAdLoadFail(
        bundle: Bundle?,
        adError: LoadAdError,
        adPlacement: String?,
        listener: AnalyticsListener?
    ) {
        val bundle = (bundle ?: Bundle()).apply {
            // Step 5 records the SDK's integer error code; the message is only seen in the debug
            // log below.
            putInt(FLOW_SEQ, 5)
            putInt(ERROR_CODE, adError.code)
            putString(AD_UNIT_ID, adPlacement)
        }

        listener?.onEvent(
            EVENT_AD_LOAD_FAIL, bundle
        )
        if (AppConfig.isDebug) {
            AppConfig.debugLog(AdmobHelper.appContext, adPlacement, adError.toString())
        }
    }

    @JvmStatic
    fun trackAdOpenSuccess(
        bundle: Bundle?,
        adPlacement: String?,
        adValue: AdValue?,
        responseInfo: ResponseInfo?,
        listener: AnalyticsListener?,
    ) {
        val bundle = (bundle ?: Bundle()).apply {
            // Steps jump from 5 to 10 here; open, open failure, close and reward use 10 to 13.
            putInt(FLOW_SEQ, 10)
            // AD_VALUE is only written when a paid value arrives. valueMicros is the amount in
            // millionths of the currency unit, so 0.0125 is stored as 12500. If a reused Bundle
            // already holds AD_VALUE and adValue is null, the old value stays.
            adValue?.let {
                putLong(AD_VALUE, it.valueMicros)
            }
            putString(AD_SOURCE, responseInfo?.mediationAdapterClassName)
            putString(AD_RESPONSE_ID, responseInfo?.responseId)
            putString(AD_UNIT_ID, adPlacement)
        }

        listener?.onEvent(
            EVENT_AD_OPEN_SUCCESS, bundle
        )
    }

    @JvmStatic
    fun trackAdOpenFail(
        bundle: Bundle?,
        adPlacement: String?,
        responseInfo: ResponseInfo,
        adError: AdError,
        listener: AnalyticsListener?,
    ) {
        val bundle = (bundle ?: Bundle()).apply {
            putInt(FLOW_SEQ, 11)
            // Here responseInfo is non-null, so the source and response id are always read from
            // it.
            putString(AD_SOURCE, responseInfo.mediationAdapterClassName)
            putString(AD_RESPONSE_ID, responseInfo.responseId)
            putInt(ERROR_CODE, adError.code)
            putString(AD_UNIT_ID, adPlacement)
        }

        listener?.onEvent(
            EVENT_AD_OPEN_FAIL, bundle
        )
        // The debug log for an open failure prints the responseInfo, not the adError.
        if (AppConfig.isDebug) {
            AppConfig.debugLog(AdmobHelper.appContext, adPlacement, responseInfo.toString())
        }
    }

    @JvmStatic
    fun trackAdClose(
        bundle: Bundle?,
        adPlacement: String?,
        responseInfo: ResponseInfo,
        listener: AnalyticsListener?,
    ) {
        val bundle = (bundle ?: Bundle()).apply {
            putInt(FLOW_SEQ, 12)
            putString(AD_SOURCE, responseInfo.mediationAdapterClassName)
            putString(AD_RESPONSE_ID, responseInfo.responseId)
            putString(AD_UNIT_ID, adPlacement)
        }

        listener?.onEvent(
            EVENT_AD_CLOSE, bundle
        )
    }

    @JvmStatic
    fun trackRewardEarn(
        bundle: Bundle?,
        adPlacement: String?,
        responseInfo: ResponseInfo?,
        listener: AnalyticsListener?,
    ) {
        val bundle = (bundle ?: Bundle()).apply {
            // Step 13 marks a reward grant and uses the same source, response id and unit fields
            // as close.
            putInt(FLOW_SEQ, 13)
            putString(AD_SOURCE, responseInfo?.mediationAdapterClassName)
            putString(AD_RESPONSE_ID, responseInfo?.responseId)
            putString(AD_UNIT_ID, adPlacement)
        }

        listener?.onEvent(
            EVENT_REWARD_EARN, bundle
        )
    }
}
