package com.fenberen.pay.base

import android.app.Activity
import android.app.ProgressDialog
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenberen.pay.base.data.PayParameterData
import java.util.Observer

/**
 * Base of the screens that pay through an order on the pay server: createOrder() asks the server
 * for an order of the channel (chargeChannelType) and the result comes to update() through
 * OrderObservable. onResumeFromPause() runs when the screen comes back after leaving (for example
 * from the browser).
 */
abstract class PayBaseActivity : AppCompatActivity(), Observer {
    private var paused = false
    private var waitDialog: ProgressDialog? = null

    abstract fun chargeChannelType(): Int

    abstract fun getExecType(): Int

    abstract fun getOrderParam(): Map<String, Any>

    abstract fun doRequest(jsonStr: String?)

    open fun createOrder() {
        val payId = intent.getIntExtra("cd_pay_id", chargeChannelType())
        val payType = intent.getIntExtra("cd_pay_type", chargeChannelType())
        val params = PayParameterData(
            intent.getStringExtra("itemId"), intent.getStringExtra("shopItemId"),
            intent.getStringExtra("money"), intent.getIntExtra("configId", 0).toString(),
            intent.getStringExtra("couponId")
        )
        params.paySource = intent.getStringExtra("pay_source")
        params.customData = intent.getStringExtra("custom_data")
        showWait()
        OrderObservable.getInstance().addObserver(this)
        PayManager.getInstance().createOrder(
            chargeChannelType(), payType, payId, "$packageName|${params.itemId}", params, hashCode()
        )
    }

    open fun onResumeFromPause() {
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            paused = false
            onResumeFromPause()
        }
    }

    open fun showWait() {
        if (waitDialog == null) {
            waitDialog = ProgressDialog(this).apply { setCancelable(false) }
        }
        if (!isFinishing) {
            waitDialog?.show()
        }
    }

    open fun hideWait() {
        waitDialog?.dismiss()
    }

    /** The order or payment failed: the caller gets RESULT_CANCELED. */
    open fun onError() {
        hideWait()
        Toast.makeText(this, reader.changdu.com.reader.R.string.pay_failed, Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        OrderObservable.getInstance().deleteObserver(this)
        waitDialog?.dismiss()
        super.onDestroy()
    }
}
