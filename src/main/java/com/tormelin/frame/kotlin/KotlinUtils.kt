/*
 * Runs a Runnable on the Default or Main dispatcher. If the Activity is a LifecycleOwner, the
 * coroutine runs in its lifecycle scope; otherwise it runs in AppScope's global scope. The public
 * overloads funnel into dispatch, which launches one coroutine and logs and reports any Exception
 * the runnable throws. A null runnable does nothing.
 */
package com.tormelin.frame.kotlin

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tormelin.AppScope
import com.tormelin.analytics.AnalyticsHooks
import com.tormelin.changdulib.LogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

object KotlinUtils {

    private val TAG: String = KotlinUtils::class.java.simpleName

    // Uses the activity's lifecycle scope when available, otherwise the global scope.
    private fun dispatch(activity: Activity?, runnable: Runnable?, context: CoroutineContext) {
        if (runnable == null) return
        if (activity is LifecycleOwner) {
            // A lifecycleScope coroutine is cancelled when the activity is destroyed, so a
            // runnable queued late may never start; once running, run() is blocking and is not
            // interrupted.
            activity.lifecycleScope.launch(context) {
                try {
                    runnable.run()
                } catch (e: Exception) {
                    LogHelper.logException(e)
                    AnalyticsHooks.reportError(e)
                }
            }
        } else {
            AppScope.globalScope().launch(context) {
                try {
                    runnable.run()
                } catch (e: Exception) {
                    LogHelper.logException(e)
                    AnalyticsHooks.reportError(e)
                }
            }
        }
    }

    private fun dispatchMain(activity: Activity?, runnable: Runnable?) {
        if (runnable == null) return
        dispatch(activity, runnable, Dispatchers.Main)
    }

    fun runOnBackground(activity: Activity?, runnable: Runnable?) {
        if (runnable == null) return
        // This catch only sees failures from launching itself, because errors thrown by the
        // runnable surface inside the coroutine and are handled in dispatch.
        try {
            dispatch(activity, runnable, Dispatchers.Default)
        } catch (e: Exception) {
            LogHelper.logException(e)
            AnalyticsHooks.reportError(e)
        }
    }

    /**
     * Passing null always selects the global scope, so the work is not tied to any lifecycle.
     */
    fun runOnBackground(runnable: Runnable?) {
        runOnBackground(null, runnable)
    }

    fun runOnMain(activity: Activity?, runnable: Runnable?) {
        try {
            dispatchMain(activity, runnable)
        } catch (e: Exception) {
            LogHelper.logException(e)
            AnalyticsHooks.reportError(e)
        }
    }

    fun runOnMain(runnable: Runnable?) {
        runOnMain(null, runnable)
    }
}
