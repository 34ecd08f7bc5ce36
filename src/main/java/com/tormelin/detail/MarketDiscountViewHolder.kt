/*
 * Binds a market discount banner that is inflated lazily from a ViewStub. onInflated wraps the
 * inflated view in a view binding and gives it a left-to-right gradient background with 10 dp
 * corners. After that, onBindData fills in the coloured title, the countdown and the click
 * handler. Until inflation the binding is null, so onBindData does nothing. shouldShow accepts
 * only items whose type is 0.
 */
package com.tormelin.detail

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewStub

import com.tormelin.beandata.book.MarketInfo
import com.tormelin.common.ViewStubHolder
import com.tormelin.commonlib.common.ActionRouter
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.common.ResourceUtil
import com.tormelin.commonlib.utils.DensityUtils
import com.tormelin.commonlib.view.PriceSpanUtils

import reader.changdu.com.reader.R
import reader.changdu.com.reader.databinding.DetailBookDiscountGroupLayoutBinding

class MarketDiscountViewHolder(viewStub : ViewStub) : ViewStubHolder<MarketInfo>(viewStub) {
    private var binding: DetailBookDiscountGroupLayoutBinding? = null

    override fun onBindData(view: View?, item: MarketInfo?) {
        item ?: return
        binding?.apply {
            titleTv.text =
                PriceSpanUtils.buildColorSpan(getContentView().context,item.text , Color.parseColor("#ff2122"),false , true , ResourceUtil.getDimension(R.dimen.dp_10).toInt())

            // The running countdown is stopped before each rebind, so a previous item's timer does
            // not keep going.
            discountCdv.stopTick()
            val localEndTime = item.localEndTime
            // If the end time is 60000 ms ahead, a 60000 ms countdown starts. A time at or before
            // now hides the countdown instead.
            val remainTime = localEndTime - System.currentTimeMillis()
            if (remainTime <= 0) {
                discountCdv.visibility = View.GONE
            } else {
                discountCdv.startCountdown(remainTime)
                discountCdv.visibility = View.VISIBLE
            }
            // The listener is set again on every bind so that it captures the current item.
            root.setOnClickListener {
                onDiscountClick(item, it)
            }
        }
    }

    override fun onInflated(view: View?) {
        view ?: return
        DetailBookDiscountGroupLayoutBinding.bind(view).apply {
            root.background = DrawableUtils.createGradientDrawable(viewStub.context ,
                intArrayOf(Color.parseColor("#ffe9e2") , Color.parseColor("#ffe4d0")),
                GradientDrawable.Orientation.LEFT_RIGHT, 0, 0,
                DensityUtils.dp2px(10f))
            // The binding is stored only after the background is set, and onBindData reads it from
            // then on.
            binding = this
        }
    }

    override fun shouldShow(item: MarketInfo?): Boolean {
        return item?.type == 0
    }

    private fun onDiscountClick(marketInfo: MarketInfo?, view: View) {
        val webUrl = marketInfo?.href
        // A null or empty href makes the click do nothing.
        if (webUrl.isNullOrEmpty()) {
            return
        }
        ActionRouter.openUrlFromView(view, webUrl)
    }

}
