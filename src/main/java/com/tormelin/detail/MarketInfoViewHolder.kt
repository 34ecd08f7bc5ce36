/*
 * Finds two ViewStubs in the parent view, wraps one in a discount holder and the other in a
 * countdown holder, and forwards every bind to both. The !! makes construction fail if either stub
 * id is not found.
 */
package com.tormelin.detail

import android.view.View
import android.view.ViewStub

import com.tormelin.beandata.book.MarketInfo

import reader.changdu.com.reader.R

class MarketInfoViewHolder (private val parentView : View)  {
    private var discountHolder : MarketDiscountViewHolder? = null
    private var countdownHolder : MarketCountdownViewHolder? = null

    init {
        val discountStub = parentView.findViewById<ViewStub>(R.id.book_discount_group_vs)!!
        discountHolder = MarketDiscountViewHolder(discountStub)

        val countdownStub = parentView.findViewById<ViewStub>(R.id.book_discount_group_local_vs)!!
        countdownHolder = MarketCountdownViewHolder(countdownStub)
    }
    /**
     * Both holders receive the same MarketInfo, including null, and each decides for itself
     * whether to show.
     */
    fun bind(marketInfo: MarketInfo?){
        discountHolder?.bind(marketInfo)
        countdownHolder?.bind(marketInfo)
    }
}
