/*
 * Binds a book's limited-time offer into a view inflated from a ViewStub: onInflated keeps the
 * binding, and onBindData then fills the title and countdown, doing nothing while the binding is
 * still null.
 */
package com.tormelin.detail

import android.view.View
import android.view.ViewStub
import com.tormelin.beandata.book.MarketInfo
import com.tormelin.common.ViewStubHolder
import com.tormelin.commonlib.common.ActionRouter
import reader.changdu.com.reader.databinding.DetailBookDiscountGroupLayoutBinding

/**
 * The limited-time offer of a book (market items of type 1): its text and the time left until
 * the local end time. A tap opens its link.
 */
class MarketCountdownViewHolder(viewStub: ViewStub) : ViewStubHolder<MarketInfo>(viewStub) {
    private var binding: DetailBookDiscountGroupLayoutBinding? = null

    override fun onInflated(view: View?) {
        view ?: return
        binding = DetailBookDiscountGroupLayoutBinding.bind(view)
    }

    override fun onBindData(view: View?, item: MarketInfo?) {
        item ?: return
        binding?.apply {
            titleTv.text = item.text
            discountCdv.stopTick()
            // Milliseconds left: an end time 5000 ms after now gives 5000 and starts the
            // countdown; an end time already passed gives 0 or less and hides it.
            val remainTime = item.localEndTime - System.currentTimeMillis()
            if (remainTime <= 0) {
                discountCdv.visibility = View.GONE
            } else {
                discountCdv.startCountdown(remainTime)
                discountCdv.visibility = View.VISIBLE
            }
            root.setOnClickListener {
                // With no href the tap does nothing.
                if (!item.href.isNullOrEmpty()) ActionRouter.openUrlFromView(it, item.href)
            }
        }
    }

    override fun shouldShow(item: MarketInfo?): Boolean {
        return item?.type == 1
    }
}
