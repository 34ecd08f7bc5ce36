/*
 * Shows a panel that lists reward icons and titles next to a tapped anchor view. The panel's
 * layout sits behind a ViewStub and is inflated once, the first time show runs. show then converts
 * the anchor's screen position to decor coordinates and chooses whether the list goes above the
 * anchor (down arrow) or below it (up arrow). It sets the main view's CoordinatorLayout gravity
 * and margins to match, then hands the adapter a copy of the rewards. Clicking the root or calling
 * dismiss hides the panel with GONE, and isShowing and dismiss report nothing visible before
 * inflation. The nested Adapter and Holder bind each reward's image and title into a row.
 */
package com.tormelin.welfare.ui.holder

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.welfare.WelfareManager
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.databinding.LayoutArrowListWithWidthBinding
import com.tormelin.welfare.databinding.WelfareSignRewardListItemBinding
import com.tormelin.welfare.ui.view.SimpleHGapItemDecorator
import util.ActivityFinder

/**
 * 奖励列表展示面板
 * 由 ViewStub 延迟加载，用来展示奖励列表
 */

class SignRewardListHolder constructor(
    val context: Context,
    private val minMargin: Int,
    val viewStub: ViewStub
) {
    /**
     * Guards the single ViewStub.inflate call, since a ViewStub can be inflated only once. Later
     * calls reuse binding.
     */
    private var inflated = false
    private var binding: LayoutArrowListWithWidthBinding? = null
    private var adapter: Adapter? = null
    /**
     * popupHeight, together with safeMargin, decides whether the list fits above the anchor.
     */
    private val popupHeight = WelfareManager.dpToPx(180f)
    private val popupWidth = WelfareManager.dpToPx(105f)


    private fun ensureInflated() {
        if (inflated) return
        inflated = true
        val view = viewStub.inflate()
        binding = LayoutArrowListWithWidthBinding.bind(view)
        binding?.let { dataBinding ->

            dataBinding.bgView.background = DrawableUtils.create(
                context,
                Color.parseColor("#d9000000"),
                WelfareManager.dpToPx(7f)
            )

            // The adapter is created here, so before the first show it stays null and the
            // setDataList call is skipped.
            adapter = Adapter(context)

            dataBinding.list.apply {
                addItemDecoration(
                    SimpleHGapItemDecorator(
                        0,
                        WelfareManager.dpToPx(8f),
                        0
                    )
                )
                this.adapter = this@SignRewardListHolder.adapter
            }

            // A click that lands on the root view hides the whole panel.
            dataBinding.root.setOnClickListener { v ->
                hidePanel(dataBinding, v)
            }
        }
    }

    private fun hidePanel(dataBinding: LayoutArrowListWithWidthBinding, v: View?) {
        dataBinding.root.visibility = View.GONE
    }

    fun isShowing(): Boolean = inflated && binding?.root?.visibility == View.VISIBLE

    /**
     * Returns true only when it actually hid a panel that was visible. It returns false if the
     * panel was never inflated or was already hidden.
     */
    fun dismiss(): Boolean {
        binding?.let {
            if (inflated) {
                if (it.root?.visibility == View.VISIBLE) {
                    // 隐藏
                    it.root?.visibility = View.GONE
                    return true
                }
            }
        }
        return false
    }

    /**
     * 根据点击的icon 动态展示列表
     * 上下箭头是变化的
     * 位置变化
     */
    fun show(anchor: View, rewardList: ArrayList<WelfareSignRewardInfoVo>?) {
        ensureInflated()
        val dataBinding = binding
        binding?.root?.visibility = View.VISIBLE

        // The decor's screen position is subtracted from the anchor's screen position, which puts
        // the anchor in decor-relative coordinates.
        val decorView = ActivityFinder.findActivity(anchor).window.decorView
        val decorLocation = intArrayOf(0, 0)
        decorView.getLocationOnScreen(decorLocation)

        // Example: with the decor at screen y 60 and the anchor at screen y 900, anchorY becomes
        // 840.
        val decorOffsetY = -decorLocation[1]


        // Uses minMargin unless it is below 31dp, in which case 31dp is used.
        val safeMargin = maxOf(minMargin, WelfareManager.dpToPx(31f))

        // 获取锚点在屏幕中的坐标，再换算到 decor 坐标
        val location = intArrayOf(0, 0)
        anchor.getLocationOnScreen(location)
        val anchorY = location[1] + decorOffsetY
        val anchorX = location[0] - decorLocation[0]

        // True when anchorY exceeds popupHeight plus safeMargin, for example 180dp + 31dp = 211dp.
        // In that case the list goes above the anchor; otherwise it goes below.
        val spaceBelow = anchorY > popupHeight + safeMargin

        // 箭头图片必须存在
        binding?.arrowDown?.drawable?.intrinsicHeight!!

        dataBinding?.let {
            it.arrowDown.visibility = if (spaceBelow) View.VISIBLE else View.GONE
            it.arrowTop.visibility = if (spaceBelow) View.GONE else View.VISIBLE

            val parent = it.root.parent as View

            // In the lines below, leftMargin centres the main view on the anchor. For example,
            // anchorX 100, anchor width 60 and params width 200 give 100 + (60 - 200) / 2 = 30.
            val parentHeight = parent.height

            (it.mainView?.layoutParams as? CoordinatorLayout.LayoutParams)?.let { params ->

                params.leftMargin = anchorX + (anchor.width - params.width) / 2

                if (spaceBelow) {
                    // 列表在锚点上方，箭头向下，列表底部对齐到锚点上方
                    params.gravity = Gravity.BOTTOM
                    params.topMargin = 0
                    // Example: with parentHeight 2000 and anchorY 840, bottomMargin is 1160, which
                    // puts the list's bottom at the anchor's top edge.
                    params.bottomMargin = parentHeight - (anchorY)
                } else {
                    // 列表在锚点下方，箭头向上，列表顶部对齐到锚点下方
                    params.gravity = Gravity.TOP
                    params.topMargin = anchorY + anchor.height
                    params.bottomMargin = 0
                }
                // Requests a layout pass so the new gravity and margins take effect.
                it.root.requestLayout()
            }
        }

        // A null list becomes empty, and the adapter receives a new ArrayList rather than the
        // caller's instance.
        adapter?.setDataList(ArrayList(rewardList.orEmpty()))
    }

    /**
     * Each row inflates welfare_sign_reward_list_item.
     */
    class Adapter(context: Context?) :
        AbsRecycleViewAdapter<WelfareSignRewardInfoVo, Holder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                inflateView(
                    R.layout.welfare_sign_reward_list_item,
                    parent
                )
            )
        }
    }

    class Holder(view: View?) : AbsRecycleViewHolder<WelfareSignRewardInfoVo>(view) {

        /**
         * The binding is made once per holder, and the item view passed in must be non-null.
         */
        var binding = WelfareSignRewardListItemBinding.bind(view!!)

        /**
         * Loads the reward's img into iconImg through loadImageAuto and shows its title.
         */
        override fun bindData(data: WelfareSignRewardInfoVo, position: Int) {
            with(binding.iconImg) {
                WelfareManager.loadImageAuto(this, data.img)
            }
            with(binding.titleTv) {
                this.text = data.title
            }
        }

    }
}
