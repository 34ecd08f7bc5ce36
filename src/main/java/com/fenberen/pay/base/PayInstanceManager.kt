package com.fenberen.pay.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.fenberen.pay.google.billing.GooglePlayBillingPayActivity
import com.tormelin.pay.ThirdPayActivity

/**
 * Starts a payment by pay code: Google Play (12) has its own screen; web / third-party channels
 * go to ThirdPayActivity. A code without a pay implementation in the app (Huawei, 24) starts
 * nothing.
 */
object PayInstanceManager {
    private const val TAG = "PayInstanceManager"

    var context: Context? = null
        private set

    private val instances = HashMap<Int, Class<out Activity>>()

    fun initPayInstance(application: Application) {
        context = application.applicationContext
        instances[PayConstants.PAY_CODE_GOOGLE] = GooglePlayBillingPayActivity::class.java
    }

    fun hasPayInstance(payCode: Int): Boolean = instances.containsKey(payCode)

    fun startPay(payCode: Int, activity: Activity?, bundle: Bundle?, requestCode: Int) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val intent: Intent
        when {
            instances.containsKey(payCode) -> intent = Intent(activity, instances[payCode])
            payCode == PayConstants.PAY_CODE_HUAWEI -> {
                Log.w(TAG, "no pay implementation for code $payCode")
                return
            }
            else -> {
                intent = Intent(activity, ThirdPayActivity::class.java)
                intent.putExtra("thirdPayId", payCode)
                intent.putExtra("thirdPayParaJson", "{\"PayChanelId\":$payCode}")
            }
        }
        bundle?.let { intent.putExtras(it) }
        intent.putExtra("pay_code", payCode.toString())
        activity.startActivityForResult(intent, requestCode)
    }

    /** Repairs unfinished Play orders (consume / acknowledge / commit). */
    fun googleOrderResume() {
        PayManager.orderFixService("0")
    }

    /** Repairs unfinished Huawei orders; only when a Huawei pay implementation is present. */
    fun huaWeiOrderResume() {
        if (!hasPayInstance(PayConstants.PAY_CODE_HUAWEI)) {
            Log.i(TAG, "no Huawei pay implementation, nothing to resume")
        }
    }
}
