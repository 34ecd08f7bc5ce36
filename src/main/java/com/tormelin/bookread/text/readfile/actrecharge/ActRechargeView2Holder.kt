/*
 * Shows an activity recharge area: a titled block with a countdown and a two-column grid of
 * recharge items fed to a PayCoinBundleAdapter. onViewCreated wires the grid, gaps, adapter, span
 * rule and rounded backgrounds, and only then stores the binding, so binds, exposes and skin
 * changes before it do nothing. Each bind replaces the adapter's list with the group's mixing area
 * and passes the countdown to the countdown view. shouldShow is false when that list is null or
 * empty, and reset and releaseViews let the page scroll back to the top and stop the countdown.
 */
package com.tormelin.bookread.text.readfile.actrecharge

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.beandata.shop.RechargeMixingAreaVo
import com.tormelin.bookread.R
import com.tormelin.bookread.databinding.LayoutActRechargeViewBinding
import com.tormelin.bookread.text.readfile.PayCoinBundleAdapter
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator
import com.tormelin.common.CountDownHelper
import com.tormelin.common.view.RecyclerHelper
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.view.CountdownView
import com.tormelin.commonlib.view.CustomCountDowView
import com.tormelin.frame.DeviceUtils
import com.tormelin.frame.inflate.AsyncItemHolder
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.frameutil.ResUtil
import listener.ItemListener
import com.tormelin.bookread.text.readfile.ActRechargeArea.RechargeViewData as ActRechargeData
import viewutils.ViewVisibilityUtils

open class ActRechargeView2Holder(
    viewStub: AsyncViewStub,
    val mixingListener: ItemListener<RechargeMixingAreaVo, PayCoinBundleAdapter.ItemHolder>? = null,
    val bonusEnabled: Boolean
) : AsyncItemHolder<ActRechargeData>(viewStub) {
    private var binding: LayoutActRechargeViewBinding? = null
    /**
     * Must be set before onViewCreated, because the adapter receives it once there and later
     * changes are not passed on.
     */
    var countdownCallback: CountdownView.CountdownCallback<CustomCountDowView>? = null
    private val layoutManager: GridLayoutManager by lazy { GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false) }
    /**
     * The adapter is built with the same grid layout manager the RecyclerView uses, plus the click
     * listener and bonus flag given to this holder.
     */
    private val adapter: PayCoinBundleAdapter by lazy { PayCoinBundleAdapter(getContext(), mixingListener, layoutManager, bonusEnabled) }

    override fun onBindData(itemView: View?, item: ActRechargeData?) {
        if (item == null) {
            return
        }

        binding?.let { binding ->
            val items = item.getGroup().mixingArea ?: listOf()
            adapter.setDataList(items)

            binding.tvTitle.text = item.getTitle()

            item.getCountdown().let { countdownLiveData ->
                CountDownHelper.showCountDown(countdownLiveData, binding.countDownView)
            }
        }
    }

    override fun onSkinChanged() {
        super.onSkinChanged()

        // The dark mask is shown only in night mode.
        val maskGone = !isNightMode()
        binding?.viewMask?.let { ViewVisibilityUtils.setGone(it, maskGone) }
    }

    override fun shouldShow(item: ActRechargeData?): Boolean {
        return !item?.getGroup()?.mixingArea.isNullOrEmpty()
    }

    override fun onExpose() {
        binding?.let {
            CountDownHelper.trackExposeCountDown(data?.getCountdown(), it.countDownView)

            RecyclerHelper.refreshRecycler(it.recyclerView)
        }
    }

    override fun onViewCreated(itemView: View) {
        LayoutActRechargeViewBinding.bind(itemView).let { it ->
            it.recyclerView.layoutManager = layoutManager

            SimpleHGapItemDecorator(0, DeviceUtils.dpToPx(9f), 0).also { hGapItemDecorator ->
                hGapItemDecorator.setVGap(DeviceUtils.dpToPx(8f))

                adapter.setCountdownCallback(countdownCallback)

                it.recyclerView.addItemDecoration(hGapItemDecorator)
            }
            it.recyclerView.adapter = adapter

            // Full-span items take the whole row, the others share it
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With 2 spans, a full-span item fills its row and other items take one column
                // each. For example, full, half, half, half lays out as one full row, a row of two
                // and a row with one.
                override fun getSpanSize(position: Int): Int {
                    val item: RechargeMixingAreaVo = adapter.getItem(position) as RechargeMixingAreaVo
                    return if (adapter.isFullSpan(item)) {
                        layoutManager.spanCount
                    } else 1
                }
            }

            it.root.background = DrawableUtils.createRoundBackground(getContext(), Color.parseColor("#ff4c5c"), DeviceUtils.dpToPx(9f))
            // The mask uses the same 9dp corner radius as the red root background, so it covers
            // the same rounded shape.
            it.viewMask.background = DrawableUtils.createRoundBackground(getContext(), ResUtil.getColor(R.color.color_night_mask), DeviceUtils.dpToPx(9f))

            binding = it
        }
    }

    /** Shows the start of the list again. */
    fun reset() {
        binding?.recyclerView?.scrollToPosition(0)
    }

    /** Stops the area's countdown when the page goes away. */
    fun releaseViews() {
        binding?.countDownView?.stopTick()
    }
}
