/*
 * Wraps Google's User Messaging Platform consent SDK behind UserMessagePlatformApi and registers
 * it for service loading through AutoService. init must run first, because it stores the
 * application context and obtains ConsentInformation; until then the consent calls return early or
 * report false. showUserMessagePlatFormDialog refreshes consent info through
 * requestConsentInfoUpdate if no refresh has succeeded yet. It then loads and shows the form if
 * required and reports canRequestAds to its callback. The debug flag lives in the companion
 * object, so all instances share it, and it also forces needShowByCd to true.
 */
package com.tormelin.admobusermessageplatform

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.tormelin.ump.ConsentListener
import com.tormelin.ump.ConsentResultCallback
import com.tormelin.ump.UserMessagePlatformApi
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.auto.service.AutoService
import java.lang.ref.WeakReference

@AutoService(value = [UserMessagePlatformApi::class])
class UserMessagePlatformImpl : UserMessagePlatformApi {
    /**
     * lateinit: reading it before init has run with a non-null context throws, which is why
     * hasInit guards its uses.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Hashed device ids, applied with EEA debug geography only while DEBUG is on.
     */
    private val testDevices= ArrayList<String>()
    private var baseContext: Context? = null
    var hasInit = false
    /**
     * Set to true once an update finds status OBTAINED, or once the dialog path's update returns.
     * A failed update clears it, so the next dialog call requests info again.
     */
    private var hasRequestInfo = false
    //由应用控制是否显示
    var needShowDialog = true

    override fun debug(b: Boolean, listOf: List<String>?) {
        DEBUG = b
        testDevices.clear()
        listOf?.let {
            testDevices.addAll(listOf)
        }
    }
    /**
     * Reads the IAB TCF purpose-consent string from default shared preferences and checks its
     * first character, which is purpose 1. For example, "1011" yields true, while "0111", an empty
     * value, a missing context or any read error yields false.
     */
    override fun getGDPRResult(): Boolean {

        return baseContext?.let {
            var gdprResult = false
            try {
                val result = PreferenceManager.getDefaultSharedPreferences(it)
                    .getString("IABTCF_PurposeConsents", "")
                if (!result.isNullOrEmpty()) {
                    gdprResult = result.first().toString() == "1"
                }
            } catch (e: Throwable) {

            }
            gdprResult
        } ?: false
    }

    override fun init(context: Context?) {
        if (DEBUG) {
            Log.i(TAG, "==============init()=========context=$context=====")
        }
        // Keeps the application context rather than the Activity, and a null context clears the
        // stored one.
        val baseContext = context?.applicationContext
        this.baseContext = baseContext
        if(context != null) {
            val consentInformation: ConsentInformation =
                UserMessagingPlatform.getConsentInformation(context.applicationContext)
            this.consentInformation = consentInformation
            hasInit = true
        }
    }

    override fun requestConsentInfoUpdate(act: Activity, b: ConsentListener?) {
        if (!hasInit) {
            if (DEBUG) {
                Log.i(TAG, "==============not init==============")
            }
            return
        }
        // The debug branch forces EEA geography so the form appears on the listed test devices; it
        // needs both DEBUG and at least one device id.
        var params = ConsentRequestParameters.Builder()
        if (DEBUG && testDevices.isNotEmpty()) {
            params = params.setConsentDebugSettings(
                ConsentDebugSettings.Builder(act)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .apply {
                        testDevices.forEach {
                            addTestDeviceHashedId(it)
                        }
                    }
                    .build()
            )
        } else {
            params.setTagForUnderAgeOfConsent(false)
        }
        if (com.tormelin.admobusermessageplatform.UserMessagePlatformImpl.DEBUG) {
            Log.i(
                TAG,
                "==============requestConsentInfoUpdate=${consentInformation.canRequestAds()}============="
            )
        }
        // Both the success and failure listeners report canRequestAds, so the caller gets a result
        // even when the update fails; ConsentListener.onError is never called from here.
        consentInformation.requestConsentInfoUpdate(
            act,
            params.build(),
            ConsentInformation.OnConsentInfoUpdateSuccessListener {
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                    hasRequestInfo = true
                }
                if (com.tormelin.admobusermessageplatform.UserMessagePlatformImpl.DEBUG) {
                    Log.i(
                        TAG,
                        "==============onConsentInfoUpdateSuccess=${consentInformation.canRequestAds()}============="
                    )
                }
                b?.onResult(consentInformation.canRequestAds())
            },
            ConsentInformation.OnConsentInfoUpdateFailureListener {
                hasRequestInfo = false
                if (com.tormelin.admobusermessageplatform.UserMessagePlatformImpl.DEBUG) {
                    Log.i(
                        TAG,
                        "==============onConsentInfoUpdateFailure=${consentInformation.canRequestAds()}============="
                    )
                }
                b?.onResult(consentInformation.canRequestAds())
            })
    }

    /**
     * Destroyed or finishing activities are skipped. The runnable holds the Activity weakly, so if
     * it is collected before the async update returns, no form is shown and d is not called.
     */
    override fun showUserMessagePlatFormDialog(act: Activity?, d: ConsentResultCallback?) {
        act?.let {
            if (it.isDestroyed || it.isFinishing) {
                return
            }
            val reference = WeakReference(it)
            val runnable: Runnable = object : Runnable {
                override fun run() {
                    val activity = reference.get() ?: return
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error: FormError? ->
                        if (com.tormelin.admobusermessageplatform.UserMessagePlatformImpl.DEBUG) {
                            Log.i(TAG, "=========================error=${error?.message}=========")
                        }
                        val canRequestAds = consentInformation.canRequestAds()
                        d?.onResult(canRequestAds)
                    }
                }
            }
            // With consent info already known, the form path runs at once. Otherwise an update
            // runs first, and its onResult sets hasRequestInfo and continues to the form whatever
            // the result.
            if (hasRequestInfo) {
                runnable.run()
            } else {
                this.requestConsentInfoUpdate(it, object : ConsentListener {
                    override fun onResult(canRequestAds: Boolean) {
                        hasRequestInfo = true
                        runnable.run()
                    }

                    override fun onError() {
                    }

                })
            }
        }
    }

    override fun canRequestAds(): Boolean {
        if (!hasInit) {
            return false
        }
        consentInformation.consentStatus
        if (!hasRequestInfo && DEBUG) {
            Log.i(
                TAG,
                "==============not requestConsentInfoUpdate==" + consentInformation.consentStatus + "============"
            )
        }
        return consentInformation.canRequestAds()
    }

    /**
     * Clears the SDK's stored consent state; the local hasRequestInfo flag is left unchanged.
     */
    override fun reset() {
        if (!hasInit) {
            return
        }
        consentInformation.reset()
    }

    /**
     * In debug mode the dialog always counts as needed, whatever setNeedShowByCd last stored.
     */
    override fun needShowByCd(): Boolean {
        if (DEBUG) {
            return true
        }
        return needShowDialog
    }

    override fun setNeedShowByCd(show: Boolean) {
        this.needShowDialog = show
        if (DEBUG) {
            Log.i(TAG, "==============setNeedShowByCd()=========show=$show=====")
        }
    }

    companion object {
        var DEBUG = false
        const val TAG = "UserMessagePlatformImpl"
    }
}
