/*
 * A recharge popup that binds a RechargeInfo to coin, card and VIP sections, a horizontal
 * pay-method list, a price panel and a countdown. Data enters through bindData, which hands the
 * first pay method to bindRechargeData. Each rebind stores the result in rechargeData, which the
 * tracking, countdown and pay handlers then read. When the countdown finishes during an active
 * limited-time offer, a charge request runs and its response is merged into the held data. A tap
 * on the price panel starts payment and registers an observer that dismisses the popup on a
 * recharge result, with late callbacks reaching the dialog only through a WeakReference.
 */
package com.tormelin.recharge

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenberen.pay.base.GoogleRechargeObservable
import com.tormelin.analytics.AnalyticsSource
import com.tormelin.analytics.ElementAnalytics
import com.tormelin.beandata.readend.Response_3721
import com.tormelin.beandata.response.LimitTimePopVo
import com.tormelin.beandata.response.ThirdPayInfo
import com.tormelin.bookread.R
import com.tormelin.bookread.bundle.ChargeRequest
import com.tormelin.bookread.common.view.SeekBarHelper
import com.tormelin.bookread.databinding.DialogRechargeBaseBinding
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.bookread.text.readfile.ChapterInfos
import com.tormelin.bookread.text.readfile.RechargePayHelper
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator
import com.tormelin.bookread.text.readfile.ThirdPayInfo2Adapter
import com.tormelin.common.CountDownHelper
import com.tormelin.common.recharge.RechargeReporter
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.view.CountdownView
import com.tormelin.commonlib.view.CustomCountDowView
import com.tormelin.commonlib.view.PriceSpanUtils
import com.tormelin.frame.DeviceUtils
import com.tormelin.frame.inflate.DialogViewHolder
import com.tormelin.frameutil.ResUtil
import com.tormelin.widgets.RollingTextView
import java.lang.ref.WeakReference
import java.util.Observable
import java.util.Observer
import util.StringUtils
import viewutils.ViewVisibilityUtils

/**
 * 充值弹窗
 */
class PayDialog : DialogViewHolder<RechargeInfo>, CountdownView.CountdownCallback<CustomCountDowView>,
    RechargePopHost, RollingTextView.ScrollEndCallBack, View.OnClickListener {

    private val activity: FragmentActivity?
    private var rechargeData: RechargeInfo? = null
    /**
     * These view helpers are created in onViewInflated and stay null until then, so later calls
     * reach them through safe calls.
     */
    private var coinView: CoinItemViewHolder? = null
    private var cardView: RechargeViewStub? = null
    private var vipView: RechargeListStub? = null
    private var payWayAdapter: ThirdPayInfo2Adapter? = null
    private var priceHelper: RechargePriceView? = null
    /**
     * Set once in the constructor, and its id is sent with every exposure and click event.
     */
    private val pageType: AnalyticsSource.Source
    private val chapterInfo: BookChapterInfo?
    val position: String
    /**
     * Shared with the price view and with CountDownHelper.applyRechargePopDiscount, so both use
     * the same position.
     */
    val tracker: RechargeDiscountHelper
    /**
     * Gets onConfirm after a recharge result and onClose after the close button, each after the
     * popup is dismissed.
     */
    private val listener: RechargePopListener?
    private var binding: DialogRechargeBaseBinding? = null

    /**
     * The activity must be non-null, because it is forced with !! for the super call.
     */
    constructor(activity: FragmentActivity?, position: String, listener: RechargePopListener?) : super(
        activity!!,
        R.layout.dialog_recharge_base
    ) {
        this.activity = activity
        this.position = position
        this.listener = listener
        // A position equal to RechargeDiscountHelper.RETURN_PUSH_POSITION selects
        // RETURN_PUSH_RECHARGE, and any other position selects RECHARGE_POP.
        this.pageType =
            if (isVipPosition()) AnalyticsSource.RETURN_PUSH_RECHARGE else AnalyticsSource.RECHARGE_POP
        this.chapterInfo = ChapterInfos.fromActivity(activity)
        this.tracker = RechargeDiscountHelper(activity, position)
    }

    override fun createPopView(vo: LimitTimePopVo?): View? {
        return this.binding?.price
    }

    /**
     * Must run before data is bound, because bindRechargeData returns without storing anything
     * while binding is null.
     */
    override fun onViewInflated(view: View) {
        this.binding = DialogRechargeBaseBinding.bind(view)
        this.payWayAdapter = ThirdPayInfo2Adapter(view.context, null, true)
        this.payWayAdapter!!.dayModeOverride = true
        binding!!.payWay.setAdapter(this.payWayAdapter)
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so pay methods scroll sideways.
        binding!!.payWay.setLayoutManager(LinearLayoutManager(view.context, 0, false))
        binding!!.payWay.addItemDecoration(
            SimpleHGapItemDecorator(
                DeviceUtils.dpToPx(20f),
                DeviceUtils.dpToPx(12f),
                DeviceUtils.dpToPx(20f)
            )
        )
        cardView = RechargeViewStub(binding!!.card)
        coinView = CoinItemViewHolder(binding!!.coin)
        vipView = RechargeListStub(binding!!.vip)
        priceHelper = RechargePriceView(
            tracker,
            binding!!.preText,
            binding!!.price,
            binding!!.origin,
            binding!!.subText
        )
        binding!!.origin.paint.isStrikeThruText = true
        priceHelper?.setShowPeriodWithOrigin(true)
        binding!!.countDown.setTimeBgWidth(DeviceUtils.dpToPx(18f))
        binding!!.price.setScrollEndCallBack(this)
        // Each item click goes to onPayWayClick, which reads the ThirdPayInfo from the clicked
        // view's tag.
        this.payWayAdapter?.setItemClickListener { view -> onPayWayClick(view) }
        binding!!.closeIm.setOnClickListener(this)
        // Ticks are requested every 1000 ms, but onCountdownTick is empty, so only
        // onCountdownFinish has any effect.
        binding!!.countDown.setTickListener(1000, this)
        binding!!.rechargeTip.background = DrawableUtils.createGradientDrawable(
            this.getContext(),
            intArrayOf(Color.parseColor("#ffeab2"), Color.parseColor("#ffd178")),
            GradientDrawable.Orientation.LEFT_RIGHT,
            0,
            0,
            0
        ).apply {
            val radius = DeviceUtils.dpToPx(10f).toFloat()
            // cornerRadii holds x,y pairs for top-left, top-right, bottom-right and bottom-left,
            // so every corner is rounded except bottom-left.
            this.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, 0F, 0F)
        }
        // The seven colours are spread evenly from top to bottom, so the tint fades to white
        // within the top sixth and the rest stays white.
        binding!!.mainRoot.background = DrawableUtils.createLinearGradient(
            this.getContext(),
            intArrayOf(
                Color.parseColor("#ffe9dd"),
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE
            ),
            GradientDrawable.Orientation.TOP_BOTTOM
        ).apply {
            this.cornerRadius = DeviceUtils.dpToPx(20f).toFloat()
        }
        binding!!.panelPrice.background =
            SeekBarHelper.createRoundDrawable(this.getContext(), true, DeviceUtils.dpToPx(37.0F)).apply {
                this.colors = intArrayOf(Color.parseColor("#F52E69"), Color.parseColor("#ff2120"))
                this.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            }
        binding!!.panelPrice.setOnClickListener(this)
        // In night mode a mask drawable is laid over the whole dialog, and in day mode no
        // foreground is set.
        binding!!.root.foreground =
            if (isDayMode()) null else ResUtil.getDrawable(R.drawable.night_dialog_mask)
    }

    /**
     * Null data is ignored. Otherwise the first pay method becomes the default selection, or null
     * when the list is missing or empty.
     */
    override fun bindData(view: View?, h: RechargeInfo?) {
        if (h == null) {
            return
        }
        bindRechargeData(h, h.payInfoList?.firstOrNull())
    }

    private fun bindRechargeData(h: RechargeInfo?, info: ThirdPayInfo?) {
        // The value returned for the chosen pay method, not the argument, is what gets shown and
        // kept in rechargeData.
        val h = RechargeInfo.copyWithPayInfo(h, info)
        val binding = binding ?: return

        this.rechargeData = h

        cardView?.setData(h.cardInfo)

        coinView?.setData(h.chargeItem)

        vipView?.setData(h.storeSvipDto)

        val hasPayInfoList = (h.payInfoList?.size ?: 0) > 0

        // With one pay method the row is hidden but the adapter is still filled and selected, so
        // selectedPayInfo returns it. With zero methods the adapter keeps its old list.
        ViewVisibilityUtils.setVisible(binding.payWay, hasPayInfoList && h.payInfoList!!.size > 1)
        if (hasPayInfoList) {
            this.payWayAdapter?.setDataList(h.payInfoList)
            this.payWayAdapter?.setSelectItem(info)
        }

        binding.title.text = h.title

        // Both flags are false on a normal bind. setDiscountVisible rebinds the same data with
        // true and its own visibility flag.
        priceHelper?.bind(h, false, false, this)

        val cornerMark: String? = h.cornerMark

        // The tag shows only for a non-empty corner mark, and its text is left unchanged while
        // hidden.
        ViewVisibilityUtils.setVisible(binding.rechargeTip, !StringUtils.isEmpty(cornerMark))
        if (StringUtils.isEmpty(cornerMark).not()) {
            binding.rechargeTip.text = cornerMark
        }

        CountDownHelper.bindRechargePopCountDown(h, binding.countDown)

        val save: String? = h.percent
        // The sale label follows the same rule, using percent drawn as a price span with styleType
        // 1 at 1.3× size.
        ViewVisibilityUtils.setVisible(binding.saleTv, !StringUtils.isEmpty(save))
        if (StringUtils.isEmpty(save).not()) {
            binding.saleTv.text = PriceSpanUtils.buildPriceSpan(save, PriceSpanUtils.PriceSpanConfig().apply {
                styleType = 1
                sizeScale = 1.3F
            })
            binding.saleTv.setBackgroundResource(R.drawable.dialog_saleoff_bg_day)
        }
    }

    fun getActivityRef(): FragmentActivity? {
        return this.activity
    }

    /**
     * Does nothing until data is bound. It tracks the countdown, sends the exposure and the
     * recharge exposure, then applies the pop discount.
     */
    override fun exposeOnShow() {
        val h = this.rechargeData ?: return //数据为空,则不曝光
        CountDownHelper.trackCountDown(h, binding?.countDown)
        //神策埋点
        trackExpose(pageType.id, true)
        //神策元素点击
        trackClick()

        CountDownHelper.applyRechargePopDiscount(h, tracker, this)
    }

    /**
     * isCountDown is true when the popup is shown and false when it is sent from onPayClick.
     */
    private fun trackExpose(sensorSource: String, isCountDown: Boolean) {
        val leftTime = getLeftTime()
        binding?.root?.let {
            ElementAnalytics.trackOperationPositionView(
                it,
                this.chapterInfo,
                leftTime,
                getDescription(),
                firstTip,
                sensorSource,
                isCountDown
            )
        }
    }

    private fun trackClick() {
        binding?.root?.let {
            val leftTime = getLeftTime()
            ElementAnalytics.trackRechargeExposure(
                it,
                this.chapterInfo,
                leftTime,
                subTitle,
                pageType.id
            )
        }
    }

    /**
     * The three sensor strings fall back to "" when no data is bound or the field is null.
     */
    private fun getDescription(): String {
        return rechargeData?.eleSensorsData ?: ""
    }

    private val subTitle: String
        get() = this.rechargeData?.rechargeSensorsData ?: ""


    private val firstTip: String
        get() {
            return rechargeData?.sensorsData ?: ""
        }

    /**
     * Returns the countdown's time only while it is visible. After onCountdownFinish hides it, or
     * before inflation, tracking reports 0.
     */
    override fun getLeftTime(): Int {
        return this.binding?.countDown?.let { countDown ->
            if (countDown.visibility == View.VISIBLE) {
                countDown.leftTime
            } else {
                0
            }
        } ?: 0
    }

    /**
     * Holds the dialog weakly, so a response that arrives after the dialog is collected is
     * dropped.
     */
    class ResponseCallback(private val ref: WeakReference<PayDialog>) :
        ChargeRequest.DataCallback {
        override fun onDataLoaded(response: Response_3721?, requestCode: Int) {
            ref.get()?.let {
                it.applyResponse(response)
            }
        }
    }

    companion object {

        /**
         * The observable and its argument are ignored, so any notification closes the popup and
         * confirms.
         */
        private fun onGoogleObservable(ref: WeakReference<PayDialog>, o: Observable?, arg: Any?) {
            ref.get()?.let {
                it.onCloseAfterPay()
            }
        }
    }

    /**
     * A null or empty response, or missing data, is ignored. Otherwise all four fields are overwritten,
     * including with null values from the response.
     */
    private fun applyResponse(response: Response_3721?) {
        response?.let {
            if (it.isEmpty) return
            getData()?.let { data ->
                data.chargeItem = it.chargeItem//充值套餐
                data.cardInfo = it.cardInfo
                data.storeSvipDto = it.svipItem//超级会员内容
                data.payInfoList = it.payInfoList//支付方式
                // The data is changed in place on the object from getData() before being set
                // again.
                setData(data)
            }
        }
    }

    private fun onCloseAfterPay() {
        dismissPop()
        listener?.onConfirm()
    }

    /**
     * Sends the active data's expose key, which may be null, and the item type. The reply comes
     * back through ResponseCallback into applyResponse.
     */
    private fun exposeActiveData() {
        val data = this.rechargeData ?: return

        val activeKey: String? = data.activeData?.exposeKey
        val type: Int = data.itemType
        val ref = WeakReference<PayDialog>(this)
        //曝光请求
        ChargeRequest.requestCharge(activeKey, type, ResponseCallback(ref))
    }

    /**
     * Tapping the pay method already selected does nothing. A new one is selected, the list is
     * redrawn, and the base data from getData() is rebound with that method.
     */
    private fun onPayWayClick(v: View) {
        val tag = v.getTag()
        if (tag is ThirdPayInfo) {
            val adapter = this.payWayAdapter ?: return
            //前端支持商品中切换支付方式
            if (!adapter.isSelected(tag)) {
                adapter.setSelectItem(tag)
                adapter.notifyDataSetChanged()

                bindRechargeData(getData(), tag)
            }
        }
    }

    private fun onCloseClick(v: View) {
        dismissPop()
        listener?.onClose()
    }

    /**
     * Returns the first of the adapter's selected items, or null when nothing is selected or the
     * adapter is not yet created.
     */
    private val selectedPayInfo: ThirdPayInfo?
        get() {
            val adapter = payWayAdapter ?: return null
            val selectedResult = adapter.getSelectItems()
            if (selectedResult != null && !selectedResult.isEmpty()) {
                return selectedResult[0] as ThirdPayInfo?
            }
            return null
        }

    override fun onCountdownTick(view: CustomCountDowView?, leftTime: Long) {

    }

    /**
     * Stops if no data is bound, no view is passed, or the view is already destroyed.
     */
    override fun onCountdownFinish(view: CustomCountDowView?) {
        val h = rechargeData ?: return

        view ?: return
        //页面已销毁
        if (DeviceUtils.isViewDestroyed(view)) return
        // Only while the limited-time offer is active is the countdown hidden and fresh charge
        // data requested, which drops the countdown time from later tracking.
        if (CountDownHelper.isLimitTimeActive(h)) {
            view.visibility = View.GONE
            exposeActiveData()
        }
    }

    /**
     * Pays with the selected method, which may be null. It reports the click for the VIP position,
     * tracks a non-countdown exposure, then registers the close-on-result observer.
     */
    private fun onPayClick() {
        val h = rechargeData ?: return
        val data: ThirdPayInfo? = this.selectedPayInfo
        RechargePayHelper.payWithRechargePop(getHostActivity(), h, data, h.paySource, this@PayDialog.pageType)
        if (isVipPosition()) {
            RechargeReporter.reportPayClick(getReportTarget())
        }
        this.trackExpose(this@PayDialog.pageType.id, false)
        val ref = WeakReference<PayDialog>(this)
        // 充值结果回调后关闭弹窗
        val observer = Observer {
                o: Observable?, arg: Any? -> onGoogleObservable(ref, o, arg)
        }
        // The observer reaches the dialog only through the weak reference, so a collected dialog
        // is not kept alive by it.
        GoogleRechargeObservable.getInstance().setTempObserver(observer)
    }

    private fun isVipPosition(): Boolean {
        return RechargeDiscountHelper.RETURN_PUSH_POSITION == this.position
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // A click goes on only when checkRepeatAction returns true for this view id and an 800 ms
        // window.
        if (!DeviceUtils.checkRepeatAction(v.getId(), 800)) {
            return
        }
        val id = v.getId()
        if (id == R.id.close_im) {
            onCloseClick(v)
        } else if (id == R.id.panel_price) {
            onPayClick()
        }
    }

    override fun onScrollEnd() {
    }

    /**
     * Showing state is tracked by RechargePopHelper, not by this class.
     */
    override fun isShowing(): Boolean {
        return RechargePopHelper.isShowing(this)
    }

    /**
     * Does nothing before data is bound, and otherwise redraws only the price view for the current
     * rechargeData.
     */
    override fun setDiscountVisible(visible: Boolean) {
        val h = rechargeData ?: return
        priceHelper?.bind(h, true, visible, this)
    }
}
