/*
 * Shows StoreSvipDto entries as ViewPager2 pages and also acts as that pager's page transformer.
 * Each page's binding and tracking go to a SvipChargeHolder built over the svip view of the item
 * layout. The countdown callback is given to a holder only when the holder is created, so it must
 * be set before pages are created to reach them.
 */
package com.tormelin.shop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.analytics.TrackingCallback
import com.tormelin.beandata.response.StoreSvipDto
import com.tormelin.bookread.R
import com.tormelin.bookread.databinding.CoinVipItemLayoutBinding
import com.tormelin.bookread.lib.util.BookPathUtil
import com.tormelin.bookread.text.readfile.SvipChargeHolder
import com.tormelin.bookread.text.readfile.SvipHolder
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.commonlib.utils.DensityUtils
import com.tormelin.commonlib.view.CountdownView
import com.tormelin.commonlib.view.CustomCountDowView

class ShopVipAdapter(context: Context, val itemListener: SvipHolder.Listener) :
    AbsRecycleViewAdapter<StoreSvipDto, ShopVipAdapter.VipHolder>(context),
    ViewPager2.PageTransformer {
    /**
     * Read in onCreateViewHolder only, so pages already created keep the callback they received at
     * creation.
     */
    private var countDownListener: CountdownView.CountdownCallback<CustomCountDowView>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipHolder {
        return VipHolder(
            inflateView(R.layout.coin_vip_item_layout, parent).apply {
                minimumHeight = DensityUtils.dpToPx(67f)
            },
            countDownListener,
            itemListener
        )
    }

    class VipHolder(
        itemView: View,
        var countDownListener: CountdownView.CountdownCallback<CustomCountDowView>? = null,
        val itemListener: SvipHolder.Listener
    ) : AbsRecycleViewHolder<StoreSvipDto>(itemView), TrackingCallback {

        /**
         * The helper is wired once, at construction. Assigning the holder's countDownListener
         * afterwards never reaches the helper.
         */
        var svipHelper: SvipChargeHolder = SvipChargeHolder(
            CoinVipItemLayoutBinding.bind(itemView).svip
        ).apply {
            setCountdownCallback(countDownListener)
            setItemListener(itemListener)
        }

        override fun bindData(dto: StoreSvipDto?, position: Int) {
            // A null dto returns early, so the page keeps whatever it last showed.
            svipHelper.bind(dto ?: return)
        }

        override fun onTracked() {
            svipHelper.onTracked()
        }
    }

    fun getCountDownListener(): CountdownView.CountdownCallback<CustomCountDowView>? = countDownListener

    fun setCountDownListener(l: CountdownView.CountdownCallback<CustomCountDowView>?) {
        countDownListener = l
    }

    /**
     * Each page is shifted by 30dp in pixels (20dp × 1.5) times -position. The centred page at
     * position 0 stays put, and the page at position 1 moves 30dp left, so neighbours peek in
     * closer. With more than one item, every page is scaled to 0.95 around its centre.
     */
    override fun transformPage(page: View, position: Float) {
        page.translationX = (BookPathUtil.dipToPx(20f) * 1.5f * -position).toFloat()
        val scale = if (itemCount > 1) 0.95f else 1f
        page.scaleX = scale
        page.scaleY = scale
        page.pivotX = (page.width / 2).toFloat()
        page.pivotY = (page.height / 2).toFloat()
    }
}
