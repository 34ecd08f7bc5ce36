/*
 * Wraps the API from UmpFactory in an app-level consent flow. requestConsentUpdate asks once for
 * consent info and records isInitialized and isDialogShown from the result. needShowConsent
 * combines those flags with the API's needShowByCd and canRequestAds. showGdprIfNeed either shows
 * the dialog or runs the caller's action. runWhenConsentReady parks one action until
 * dispatchPending runs it, which happens after a dialog reports shown or when the ad type leaves
 * CD mode. The ad type and the has_set_ump flag persist in the guide_data preferences.
 */
package com.tormelin.ump

import android.app.Activity
import android.content.Context
import com.tormelin.changdulib.LibConfig
import com.tormelin.commonlib.common.ActivityUtils
import prefs.PreferenceStore

object UmpHelper {

    /**
     * Only USER_AD_TYPE_CD (1) turns on needShowByCd in applyUserAdType; every other value turns
     * it off.
     */
    const val USER_AD_TYPE_DEFAULT = 0
    const val USER_AD_TYPE_CD = 1

    const val DEBUG = false

    private const val USER_AD_TYPE_KEY = "user_ad_type"
    private const val TEST_DEVICES_KEY = "ump_test_devices_key"

    const val TAG = "UMPHelper"

    /**
     * Holds at most one deferred action. A second runWhenConsentReady call made while consent is
     * needed replaces the first. dispatchPending runs it and then clears it.
     */
    private var pendingAction: java.lang.Runnable? = null

    /**
     * Dialog callback. When show is false it only records the flag, and the caller's action is not
     * run. When show is true it runs the action, then notifies listeners and the parked action.
     */
    private fun onConsentResult(action: java.lang.Runnable?, show: Boolean) {
        isDialogShown = show
        if (show) {
            action?.run()
            dispatchPending()
        }
    }

    private fun dispatchPending() {
        // Iterates over a copy, so a listener may remove itself inside onConsentFinished.
        // Listeners stay registered after being notified.
        eventListeners.toList().forEach { it.onConsentFinished() }
        pendingAction?.run()
        pendingAction = null
    }

    /* ---------------------------------------------------------
     * state
     * --------------------------------------------------------- */

    var isInitialized = false
    var isDialogShown = false
    var isConsentRequested = false

    /**
     * Read from the API on every access, not cached.
     */
    val mIsGdprAccepted: Boolean
        get() = UmpFactory.getApi().getGDPRResult()

    /* ---------------------------------------------------------
     * GDPR
     * --------------------------------------------------------- */

    fun init(context: Context) = init2(context)

    fun isGdprAccepted(): Boolean = mIsGdprAccepted

    /** The user ad type the server set (-1 while none is saved). */
    fun getConsentStatus(): Int = getUserAdType()

    fun showConsentIfNeeded(act: Activity, pendingAction: java.lang.Runnable?) = showGdprIfNeed(act, pendingAction)

    fun init2(context: Context) {
        UmpFactory.getApi().init(context)
    }

    /**
     * Before a successful requestConsentUpdate, consent is needed when CD mode is on and ads can't
     * be requested yet. After it succeeds, consent is needed when CD mode is on and the last
     * result wasn't "shown". For example, not initialized, needShowByCd true and canRequestAds
     * false gives true.
     */
    fun needShowConsent(): Boolean {
        return if (isInitialized) {
            UmpFactory.getApi().needShowByCd() && !isDialogShown
        } else {
            UmpFactory.getApi().needShowByCd() && !UmpFactory.getApi().canRequestAds()
        }
    }

    fun showGdprIfNeed(act: Activity, pendingAction: java.lang.Runnable?) {
        // For an invalid activity, nothing runs, not even pendingAction.
        if (ActivityUtils.isInvalid(act)) return
        if (LibConfig.getInstance().isConsentSkipped()) {
            pendingAction?.run()
            return
        }
        if (needShowConsent()) {
            // 显示用户隐私政策通用弹窗
            UmpFactory.getApi().showUserMessagePlatFormDialog(act) { show ->
                onConsentResult(pendingAction, show)
            }
        } else {
            pendingAction?.run()
        }
    }

    fun requestConsentUpdate(act: Activity) {
        // The flag is set before the request and never cleared here, so a request made after a
        // failure is ignored.
        if (isConsentRequested) return
        isConsentRequested = true

        UmpFactory.getApi().requestConsentInfoUpdate(act, object : ConsentListener {
            override fun onSuccess(show: Boolean) {
                // Switches needShowConsent to its isDialogShown branch.
                isInitialized = true
                isDialogShown = show
            }

            override fun onError() {
                // Failure keeps needShowConsent on the canRequestAds branch.
                isInitialized = false
            }
        })
    }

    fun reset2() {
        UmpFactory.getApi().reset()
    }

    /**
     * Saves the type first, then applies it at once. getUserAdType returns -1 while nothing is
     * saved.
     */
    fun saveUserAdType(type: Int) {
        PreferenceStore.putInt(PREFS_GUIDE_DATA, USER_AD_TYPE_KEY, type)
        applyUserAdType(type)
    }

    fun getUserAdType(): Int =
        PreferenceStore.getPreferences(PREFS_GUIDE_DATA, Context.MODE_PRIVATE)
            ?.getInt(USER_AD_TYPE_KEY, -1) ?: -1

    fun setDebugInfo(testDeviceHashedId: String?) {
    }

    fun runWhenConsentReady(action: java.lang.Runnable) {
        // If consent isn't needed, the action runs synchronously and is never stored.
        if (needShowConsent()) {
            pendingAction = action
        } else {
            action.run()
        }
    }

    /* ---------------------------------------------------------
     * apply
     * --------------------------------------------------------- */

    const val PREFS_GUIDE_DATA = "guide_data"
    const val KEY_HAS_SET_UMP = "has_set_ump"

    /**
     * Filled only by addEventListener while consent is needed; notified by dispatchPending.
     */
    private val eventListeners = ArrayList<UmpEventListener>()

    val hasSetUmp: Boolean
        get() = PreferenceStore.getPreferences(PREFS_GUIDE_DATA, Context.MODE_PRIVATE)
            ?.getBoolean(KEY_HAS_SET_UMP, false) ?: false

    fun markUmpSet() {
        PreferenceStore.putBoolean(PREFS_GUIDE_DATA, KEY_HAS_SET_UMP, true)
    }

    /**
     * Any type except 1 flushes listeners and pendingAction. For example, 0 or -1 disables CD mode
     * and runs a parked action right away.
     */
    fun applyUserAdType(type: Int) {
        val enabled = type == USER_AD_TYPE_CD
        UmpFactory.getApi().setNeedShowByCd(enabled)
        if (!enabled) dispatchPending()
    }

    /* ---------------------------------------------------------
     * 事件
     * --------------------------------------------------------- */

    fun addEventListener(listener: UmpEventListener) {
        // While consent isn't needed, the listener is dropped without being stored or called.
        if (needShowConsent()) {
            eventListeners.add(listener)
        }
    }

    fun removeEventListener(listener: UmpEventListener): Boolean {
        // Returns true only if the listener was registered.
        return eventListeners.remove(listener)
    }

}
