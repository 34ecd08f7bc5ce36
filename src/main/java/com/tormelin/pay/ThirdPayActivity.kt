/*
 * Runs a third-party payment flow. The companion's launch checks the caller and the
 * payment-parameter JSON, throttles repeated launches, and packs the order data into extras for
 * startActivityForResult. On creation the activity either opens a supplied H5 URL or creates an
 * order. The order outcome arrives through update, which accepts only successful results tagged
 * with this instance's hash code and passes them to handleOrderResult to choose a URL. URLs open
 * in a Custom Tab or an external browser depending on the pay-web-type extra, and on return the
 * activity either shows ThirdResultDialog or sets RESULT_OK and finishes.
 */
package com.tormelin.pay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.browser.customtabs.CustomTabsIntent

import com.fenberen.pay.base.GoogleRechargeObservable
import com.fenberen.pay.base.OrderObservable
import com.fenberen.pay.base.PayBaseActivity
import com.fenberen.pay.base.data.PayCreateOrderResult
import com.tormelin.analytics.AnalyticsReporter
import com.tormelin.bookread.text.TextViewerActivity
import com.tormelin.commonlib.dialog.BaseDialogFragment
import com.tormelin.frame.DeviceUtils
import com.tormelin.frame.activity.DayModeHost
import com.tormelin.localprice.LocalPriceHelper

import java.lang.ref.WeakReference
import java.util.Observable
import java.util.UUID

import org.json.JSONObject

class ThirdPayActivity : PayBaseActivity() {

    companion object {

        private const val KEY_THIRD_NAME = "thirdName"
        private const val KEY_THIRD_PAY_ID = "thirdPayId"
        private const val KEY_DAY_MODE = "dayMode"
        private const val KEY_NEED_PAY_RESULT = "needPayResult"
        private const val KEY_JUMP_H5_URL = "jumpH5Url"
        private const val KEY_GOOGLE_ITEM_ID = "google_item_id"
        private const val KEY_ORDER_CREATE_JSON = "order_create_json"
        private const val KEY_PAY_CODE = "pay_code"
        const val KEY_PAY_WEB_TYPE = "pay_web_type"
        /**
         * Request code for the browser intent started by openBrowserIntent, kept distinct from
         * REQUEST_CODE_LAUNCH, which callers use when starting this activity.
         */
        private const val REQUEST_CODE_BROWSER = 100001

        /**
         * Values of the pay_web_type extra that openUrl compares against; any value other than
         * RESULT_TYPE_CUSTOM_TAB falls back to the external browser.
         */
        const val RESULT_TYPE_BROWSER = 0
        const val RESULT_TYPE_CUSTOM_TAB = 1

        /**
         * Request code the calling activity sees in its result callback when this activity
         * returns.
         */
        const val REQUEST_CODE_LAUNCH = 99

        /**
         * 是否正在运行
         */
        @JvmField
        var isActive = false

        /**
         * Shared timestamp of the last accepted launch, used by launch to drop calls closer than
         * 1000 ms apart; e.g. a second tap 400 ms after the first returns early and starts
         * nothing.
         */
        private var lastLaunchTime: Long = 0

        fun getLastLaunchTime(): Long = lastLaunchTime

        fun setLastLaunchTime(value: Long) {
            lastLaunchTime = value
        }


        /**
         * Each reader takes one extra from the intent and supplies the default used when launch
         * did not set it: day mode true, need-pay-result false, pay id -1 and web type 0 (external
         * browser).
         */
        private fun readDayMode(activity: ThirdPayActivity): Boolean {
            return activity.intent.getBooleanExtra(KEY_DAY_MODE, true)
        }

        private fun readGoogleItemId(activity: ThirdPayActivity): String? {
            return activity.intent.getStringExtra(KEY_GOOGLE_ITEM_ID)
        }

        private fun readNeedPayResult(activity: ThirdPayActivity): Boolean {
            return activity.intent.getBooleanExtra(KEY_NEED_PAY_RESULT, false)
        }

        private fun readThirdPayId(activity: ThirdPayActivity): Int {
            return activity.intent.getIntExtra(KEY_THIRD_PAY_ID, -1)
        }

        private fun readPayWebType(activity: ThirdPayActivity): Int {
            return activity.intent.getIntExtra(KEY_PAY_WEB_TYPE, 0)
        }

        /** Same as launch, under the name the Java callers use. */
        fun start(
            act: Activity, thirdName: String?, money: String?, itemId: String?, couponId: Long?,
            shopItemId: String?, configId: Int?, customData: String?, paySource: String?,
            thirdPayParaJson: String, h5Url: String, orderCreateJson: String, googleItemId: String,
            payWebType: Int
        ) = launch(
            act, thirdName, money, itemId, couponId, shopItemId, configId, customData, paySource,
            thirdPayParaJson, h5Url, orderCreateJson, googleItemId, payWebType
        )

        /**
         * 启动第三方支付页面
         */
        fun launch(
            act: Activity,
            thirdName: String? = "",
            money: String? = "",
            itemId: String? = "",
            couponId: Long? = 0,
            shopItemId: String? = "",
            configId: Int? = 0,
            customData: String? = "",
            paySource: String? = "",
            thirdPayParaJson: String, // 必传。
            h5Url: String = "", // 非必传。不为空时，会优先使用h5链接
            orderCreateJson: String = "",
            googleItemId: String = "",
            payWebType: Int = 0, // 0：外浏览器  1: 谷歌浏览器插件
        ) {
            // Every early return here is silent: a destroyed caller, empty JSON, a missing or
            // unparsable PayChanelId, or a call within 1000 ms of the previous accepted one starts
            // nothing and reports nothing to the caller.
            if (DeviceUtils.isActivityDestroyed(act)) {
                return
            }
            if (TextUtils.isEmpty(thirdPayParaJson)) {
                return
            }
            var payId = -1;
            try {
                val json = JSONObject(thirdPayParaJson)
                // optInt gives -1 when the key is absent; malformed JSON throws, the error is
                // swallowed, and payId stays -1, so the next check rejects it.
                payId = json.optInt("PayChanelId", -1)
            } catch (e: Throwable) {
            }
            if (payId == -1) {
                return
            }
            // The timestamp is stored only after every check passes, so rejected calls do not
            // restart the 1000 ms window.
            val distanceTime = System.currentTimeMillis() - getLastLaunchTime()
            if (distanceTime < 1000) {
                return
            }
            setLastLaunchTime(System.currentTimeMillis())

            val intent = Intent(act, ThirdPayActivity::class.java)

            // The same channel id goes under cd_pay_id, cd_pay_type and KEY_THIRD_PAY_ID; the last
            // one is read back by thirdPayId and returned from chargeChannelType.
            intent.putExtra("cd_pay_id", payId)
            intent.putExtra("cd_pay_type", payId)

            // The coupon is stored as a string and is left out only when couponId equals 0.
            if (couponId != 0L) {
                intent.putExtra("couponId", couponId.toString())
            }
            intent.putExtra("shopItemId", shopItemId)
            intent.putExtra("money", money)
            intent.putExtra("configId", configId)
            intent.putExtra("itemId", itemId)
            intent.putExtra("pay_source", paySource)
            intent.putExtra("custom_data", customData)

            val uuid = UUID.randomUUID().toString()
            intent.putExtra("uuid", uuid)

            intent.putExtra("thirdPayParaJson", thirdPayParaJson)
            intent.putExtra(KEY_THIRD_NAME, thirdName)
            intent.putExtra(KEY_THIRD_PAY_ID, payId)

            // A caller that is not a DayModeHost gets day mode.
            intent.putExtra(KEY_DAY_MODE, (act as? DayModeHost)?.isDayMode() ?: true)

            // The result dialog is requested only when the caller is TextViewerActivity and
            // GoogleRechargeObservable has a listener to notify; in every other case
            // onResumeFromPause finishes at once.
            if (act is TextViewerActivity && GoogleRechargeObservable.getInstance().hasListener()) {
                intent.putExtra(KEY_NEED_PAY_RESULT, true)
            }
            intent.putExtra(KEY_JUMP_H5_URL, h5Url)

            intent.putExtra(KEY_ORDER_CREATE_JSON, orderCreateJson)
            intent.putExtra(KEY_GOOGLE_ITEM_ID, googleItemId)
            intent.putExtra(KEY_PAY_WEB_TYPE, payWebType)

            act.startActivityForResult(intent, REQUEST_CODE_LAUNCH)
        }
    }

    /**
     * Lazy, so each extra is read on first use rather than while the activity is being
     * constructed; after that each value stays fixed for the activity's life.
     */
    private val thirdPayId by lazy {
        readThirdPayId(this)
    }

    private val dayMode by lazy {
        readDayMode(this)
    }

    private val needPayResult by lazy {
        readNeedPayResult(this)
    }

    private val googleItemId by lazy {
        readGoogleItemId(this)
    }

    private val payWebType by lazy {
        readPayWebType(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val jumpH5Url = intent.getStringExtra(KEY_JUMP_H5_URL)
        // Set for as long as this activity exists and cleared again in onDestroy.
        isActive = true
        // A non-empty H5 URL skips order creation entirely.
        if (!jumpH5Url.isNullOrEmpty()) {
            openUrl(jumpH5Url)
        } else {
            createOrder()
        }
    }

    override fun onDestroy() {
        isActive = false
        super.onDestroy()
    }

    /**
     * If needPayResult is set, the dialog decides the result and the activity finishes when it is
     * dismissed; otherwise RESULT_OK is set directly and the activity finishes.
     */
    override fun onResumeFromPause() {
        super.onResumeFromPause()
        if (needPayResult) {
            showResultDialog()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Any notification other than a matching OrderObservable ends in onError, as does a result
     * whose data or fields throw while being read.
     */
    override fun update(o: Observable?, arg: Any?) {
        hideWait()
        if (o is OrderObservable) {
            try {
                val orderResult = o.getOrderData()
                // Counts as valid when at least one of JumpUrl or Parameter is non-empty; e.g. an
                // empty JumpUrl with a Parameter JSON still passes. The callerHashCode check
                // filters out orders started by other pages watching the same observable.
                val validResult =
                    !(TextUtils.isEmpty(orderResult.JumpUrl) && TextUtils.isEmpty(orderResult.Parameter))
                // 只处理由当前页面发起且成功的订单
                if (orderResult.callerHashCode == hashCode() && orderResult.clientResult && validResult) {
                    handleOrderResult(orderResult)
                } else {
                    onError()
                }
            } catch (e: Throwable) {
                onError()
            }
        } else {
            onError()
        }
    }

    override fun doRequest(jsonStr: String?) {

    }

    /**
     * 处理创建订单的回调
     */
    private fun handleOrderResult(orderCreateResult: PayCreateOrderResult?) {
        if (orderCreateResult == null) {
            onError()
            return
        }
        // When Parameter is present it is read as JSON, and its http URLs take priority over
        // JumpUrl.
        if (!orderCreateResult.Parameter.isNullOrEmpty()) {
            try {
                val json = JSONObject(orderCreateResult.Parameter)
                val normalUrl = json.optString("NormalUrl", "")
                val appLinkUrl = json.optString("ApplinkUrl", "")
                // For the external browser (type 0) ApplinkUrl is preferred over NormalUrl, while
                // other types use only NormalUrl. A URL counts only if it starts with http, so
                // e.g. a custom-scheme ApplinkUrl is skipped and NormalUrl is tried next.
                val targetUrl = if (payWebType == 0) {
                    when {
                        !appLinkUrl.isNullOrEmpty() && appLinkUrl.startsWith("http") -> appLinkUrl
                        !normalUrl.isNullOrEmpty() && normalUrl.startsWith("http") -> normalUrl
                        else -> ""
                    }
                } else {
                    if (!normalUrl.isNullOrEmpty() && normalUrl.startsWith("http")) {
                        normalUrl
                    } else {
                        ""
                    }
                }
                if (targetUrl.isNotEmpty()) {
                    openUrl(targetUrl)
                    return
                }
            } catch (e: Exception) {
                AnalyticsReporter.reportException(e)
            }
        }
        // Fallback path: JumpUrl is opened as it is, without the http check applied to the
        // Parameter URLs.
        val url = orderCreateResult.JumpUrl
        if (url.isNotEmpty()) {
            openUrl(url)
        } else {
            onError()
        }
    }

    /**
     * 打开Chrome Custom Tab
     */
    private fun openCustomTab(url: String) {
        // Any throwable while building or launching the Custom Tab falls back to a plain browser
        // intent.
        try {
            val customTabsIntent = CustomTabsIntent.Builder().build()
            customTabsIntent.launchUrl(this, Uri.parse(url))
        } catch (throwable: Throwable) {
            openBrowserIntent(url)
        }
    }

    /**
     * 打开外部浏览器
     */
    private fun openBrowserIntent(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivityForResult(intent, REQUEST_CODE_BROWSER)
        } catch (throwable: Throwable) {
            // If no browser intent can be started either, the payment ends in onError.
            onError()
        }
    }

    /**
     * 打开url
     */
    private fun openUrl(url: String) {
        when (payWebType) {
            RESULT_TYPE_CUSTOM_TAB -> {
                openCustomTab(url)
            }

            RESULT_TYPE_BROWSER -> {
                openBrowserIntent(url)
            }

            else -> {
                openBrowserIntent(url)
            }
        }
    }

    private fun showResultDialog() {
        // The weak reference keeps the dismiss listener from holding on to the activity;
        // dismissing the dialog with either button finishes this activity.
        val rf = WeakReference(this)
        val dialog = ThirdResultDialog()
        dialog.setDismissListener(BaseDialogFragment.DismissListener {
            rf.get()?.finish()
        })
        dialog.setDayMode(dayMode)
        dialog.showDialog(supportFragmentManager, ThirdResultDialog.TAG)
    }

    /**
     * Channel id from the launch extras, or -1 if it is absent.
     */
    override fun chargeChannelType(): Int {
        return thirdPayId

    }

    override fun getExecType(): Int {
        return 0
    }

    override fun getOrderParam(): Map<String, Any> {
        val param = emptyMap<String, Any>()
        if (thirdPayId != -1 && !googleItemId.isNullOrEmpty()) {
            LocalPriceHelper.getOrderParam(googleItemId, thirdPayId)
        }
        return param
    }
}
