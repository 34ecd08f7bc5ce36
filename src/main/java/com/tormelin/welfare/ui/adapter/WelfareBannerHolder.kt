/*
 * Shows a horizontally paged banner carousel inside the welfare list, with an indicator list that
 * marks the current banner. The init block wires the pager to WelfareBannerAdapter, whose
 * WelfareBannerItemHolder loads each banner image, and a page-change callback keeps
 * indicatorAdapter's selection in step with the pager. bindData pushes a WelfareListItem's banners
 * into both adapters, restores a clamped position and turns looping and auto-scrolling on only
 * when there is more than one banner. Item clicks reach onClick, which forwards the tagged banner
 * to WelfareCallback.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.welfare2.WelfareCallback
import com.tormelin.analytics.TrackingCallback
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.commonlib.view.RecyclerViewUtil
import com.tormelin.commonlib.view.RecyclerViewUtil as ReaderViewUtil
import com.tormelin.welfare.R
import com.tormelin.welfare.data.BannerDto
import com.tormelin.welfare.databinding.WelfareItemBannerBinding
import com.tormelin.welfare.databinding.WelfareItemBannerItemBinding
import com.tormelin.welfare.ui.view.CommonIndicatorAdapter
import com.tormelin.welfare.ui.view.OnPageChangeCallBack2
import com.tormelin.welfare.ui.view.SimpleHGapItemDecorator
import com.tormelin.widgets.ViewPage2AutoScroller
import app.welfare.WelfareManager

class WelfareBannerHolder(
    context: Context, val viewCallBack: WelfareCallback, val fragment: Fragment
) : WelfareHolder(context, R.layout.welfare_item_banner), View.OnClickListener, TrackingCallback {

    var binding: WelfareItemBannerBinding
    lateinit var indicatorAdapter: CommonIndicatorAdapter<BannerDto>
    lateinit var bannerAdapter: WelfareBannerAdapter
    var autoScroller: ViewPage2AutoScroller

    init {
        binding = WelfareItemBannerBinding.bind(itemView)

        // Built with white, a translucent white and three 5dp sizes, all converted to pixels
        // through WelfareManager.
        indicatorAdapter = CommonIndicatorAdapter(
            context,
            Color.WHITE,
            Color.parseColor("#66ffffff"),
            WelfareManager.dpToPx(5f),
            WelfareManager.dpToPx(5f),
            WelfareManager.dpToPx(5f)
        )
        bannerAdapter = WelfareBannerAdapter(context, viewCallBack)
        binding.bannerList.adapter = bannerAdapter
        binding.indicator.addItemDecoration(SimpleHGapItemDecorator(0, WelfareManager.dpToPx(5f), 0))
        binding.indicator.adapter = indicatorAdapter
        binding.bannerList.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.bannerList.registerOnPageChangeCallback(object : OnPageChangeCallBack2() {
            override fun onPageChanged(position: Int) {
                // getBannerDto yields null for a position outside the adapter's items, and the
                // indicator then has no selected item.
                val bannerDto = getBannerDto(position)
                indicatorAdapter.selectedItem = bannerDto
                indicatorAdapter.refresh()
                // Overscroll is disabled again on every page change, besides at init and in
                // onTracked.
                RecyclerViewUtil.disableOverScroll(binding.bannerList)
            }
        })

        // This holder becomes the banner adapter's item click listener, which is how item clicks
        // reach onClick below.
        bannerAdapter.setItemClickListener(this)
        ReaderViewUtil.disableOverScroll(binding.bannerList)
        // The auto-scroller receives the fragment along with the pager; bindData enables it per
        // bind.
        autoScroller = ViewPage2AutoScroller(binding.bannerList, fragment)
    }

    private fun getBannerDto(index: Int): BannerDto? {
        // Checked against the adapter's itemCount, so -1 or an index past the end returns null
        // instead of throwing.
        return if (index >= 0 && index < bannerAdapter.itemCount) bannerAdapter.getItem(index) else null
    }

    override fun bindData(data: WelfareListItem?, position: Int) {
        super.bindData(data, position)
        val banners = data?.banners
        val bannerSize = banners?.size ?: 0

        if (bannerSize > 0) {
            binding.bannerList.isVisible = true

            val showMulti = bannerSize > 1
            binding.indicator.isVisible = showMulti

            // Keeps the indicator's last position inside the new list: with 3 banners a position
            // of 4 becomes 2 and -1 becomes 0.
            val showItemIndex = indicatorAdapter.currentPosition.coerceAtLeast(0).coerceAtMost(bannerSize - 1)
            // The data is set before setCurrentItem so the pager already has the target page;
            // false jumps there without animation.
            bannerAdapter.setDataList(banners)
            bannerAdapter.setLoop(showMulti)
            binding.bannerList.setCurrentItem(showItemIndex, false)

            // With a single banner the indicator gets no selected item; it is hidden in that case
            // anyway.
            indicatorAdapter.setData(banners, if (showMulti) getBannerDto(showItemIndex) else null)

            autoScroller.setEnabled(showMulti)
        } else {
            // With no banners both views are hidden, while the adapters keep whatever data they
            // held before.
            binding.indicator.isVisible = false
            binding.bannerList.isVisible = false
        }
    }

    override fun onTracked() {
        RecyclerViewUtil.disableOverScroll(binding.bannerList)
    }

    /**
     * Acts only on views tagged with a BannerDto. The link opens only when that banner has an href. false
     * marks a real click, while WelfareBannerItemHolder.onTracked passes true.
     */
    override fun onClick(v: View?) {
        val clickData = v?.getTag(R.id.style_click_wrap_data)
        if (clickData is BannerDto) {
            clickData.href?.let { viewCallBack.onLinkClick(v, it) }
            viewCallBack.onBannerClick(v, clickData, false)
        }
    }

    class WelfareBannerAdapter(context: Context?, val viewCallBack: WelfareCallback) :
        AbsRecycleViewAdapter<BannerDto, WelfareBannerItemHolder>(context) {

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): WelfareBannerItemHolder {
            // Each page inflates welfare_item_banner_item against the pager's parent without
            // attaching it.
            return WelfareBannerItemHolder(context, R.layout.welfare_item_banner_item, parent, viewCallBack)
        }
    }

    class WelfareBannerItemHolder(
        context: Context?, @LayoutRes layoutRes: Int, viewGroup: ViewGroup? = null, val viewCallBack: WelfareCallback
    ) : AbsRecycleViewHolder<BannerDto>(
        LayoutInflater.from(context).inflate(
            layoutRes, viewGroup, false
        )
    ), TrackingCallback {

        val binding = WelfareItemBannerItemBinding.bind(itemView)

        override fun bindData(
            data: BannerDto?, position: Int
        ) {
            // data?.img is null when no banner is bound; the drawable resource is passed to
            // loadImage alongside it.
            WelfareManager.loadImage(
                binding.banner, R.drawable.bg_ffbad4_dec6fa_8, data?.img
            )
        }

        override fun onTracked() {
            // Does nothing until a banner has been bound to this page.
            if (getData() == null) return
            viewCallBack.onBannerClick(itemView, getData() as BannerDto, true)
        }

    }

}
