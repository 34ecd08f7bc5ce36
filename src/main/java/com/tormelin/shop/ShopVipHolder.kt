/*
 * Creates a ShopVipAdapter for the given ViewPager2, installing it as both adapter and page
 * transformer, and feeds it the list. The pager is hidden when there is nothing to show, and
 * exposure is dispatched each time the page changes. Assigning countDownListener forwards it to
 * the adapter, which only affects pages created afterwards.
 */
package com.tormelin.shop

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.beandata.response.StoreSvipDto
import com.tormelin.bookread.text.readfile.SvipHolder
import com.tormelin.commonlib.view.CountdownView
import com.tormelin.commonlib.view.CustomCountDowView
import com.tormelin.welfare.ui.view.OnPageChangeCallBack2
import com.tormelin.commonlib.view.RecyclerViewUtil

class ShopVipHolder(
    val vipPager: ViewPager2,
    itemClickListener: SvipHolder.Listener
) {
    private val adapter: ShopVipAdapter
    var countDownListener: CountdownView.CountdownCallback<CustomCountDowView>? = null
        set(value) {
            field = value
            adapter.setCountDownListener(value)
        }

    init {
        adapter = ShopVipAdapter(vipPager.context, itemClickListener)
        vipPager.adapter = adapter
        vipPager.setPageTransformer(adapter)
        // Keeps up to three pages on each side of the current one attached, so they can be peeked
        // at and counted for exposure.
        vipPager.offscreenPageLimit = 3

        vipPager.registerOnPageChangeCallback(object : OnPageChangeCallBack2() {
            override fun onPageChanged(position: Int) {
                refreshExposure()
            }
        })
    }

    /**
     * A null or empty list only hides the pager and leaves the adapter's old items in place. A
     * non-empty list replaces them and returns to the first page.
     */
    fun setItems(list: List<StoreSvipDto>?) {
        if (list.isNullOrEmpty()) {
            vipPager.visibility = View.GONE
        } else {
            vipPager.visibility = View.VISIBLE
            adapter.setDataList(list)
            vipPager.currentItem = 0
        }
    }

    /**
     * Exposure is dispatched only while the pager is visible, so a hidden pager reports nothing.
     */
    fun refreshExposure() {
        if (vipPager.visibility == View.VISIBLE) {
            RecyclerViewUtil.dispatchExposure(vipPager)
        }
    }
}
