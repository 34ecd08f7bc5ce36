/*
 * Drives the welfare page header through the views of a FragmentWelfareLayoutBinding: three
 * counters (coin, gift, point), a countdown strip, back and expand buttons, and skin colors. The
 * init block sets up the views, wires the clicks and applies the light skin. setPageHeader()
 * stores the header and applies the skin and background image again only when they change; then
 * bindData() fills in the counters and starts or hides the countdown. Taps go either to the
 * HeaderCallback (collapse or expand, countdown tap, countdown end) or to
 * WelfareManager.openWelfareFromView with the matching action from the header. The collapsed flag
 * is fixed at construction and decides which back icon shows and which callback a back tap calls.
 */
package com.tormelin.welfare.ui.view.holder

import android.graphics.drawable.GradientDrawable
import android.view.View
import app.welfare.WelfareManager
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.data.WelfarePageHeaderVo
import com.tormelin.welfare.databinding.FragmentWelfareLayoutBinding
import com.tormelin.welfare.topskin.TopSkin

class WelfareHeaderHolder(
    viewbind: FragmentWelfareLayoutBinding,
    private val collapsed: Boolean = false
) {
    private val context = viewbind.root.context
    private val backImg = viewbind.backItemImgTop
    private val questionImg = viewbind.questionImgTop
    private val titleTv = viewbind.titleTv

    private val cdvBgView = viewbind.cdvBgView
    private val pointArrowCdv = viewbind.pointArrowCdvImg

    private val cdvViewGroup = viewbind.cdvViewGroup

    private val topBgView = viewbind.topBgView

    private val countDownHolder = CountDownHolder(viewbind.pointCdv)

    private var callback: HeaderCallback? = null
    private val backTopImg = viewbind.backTopItemImg

    private var topSkin = TopSkin.DARK

    /**
     * Null until setPageHeader() runs; bindData(), the countdown tap and the three item clicks all
     * read it.
     */
    private var pageHeader: WelfarePageHeaderVo? = null

    interface HeaderCallback {
        fun onCountDownFinish()
        fun onCdvClick(countdownMillis: Long, header: WelfarePageHeaderVo)
        fun onExpand()
        fun onCollapse()
    }

    private val coinTv = viewbind.coinTv
    private val coinLabel = viewbind.coinLabel
    private val coinArrow = viewbind.coinArrowIm

    private val giftTv = viewbind.giftTv
    private val giftLabel = viewbind.giftLabel
    private val giftArrow = viewbind.giftArrowIm

    private val pointTv = viewbind.pointTv
    private val pointLabel = viewbind.pointLabel
    private val pointArrow = viewbind.pointArrowIm

    private fun isCollapsed(): Boolean {
        return collapsed
    }

    private fun initViews() {
        if (collapsed) {
            backImg.visibility = View.VISIBLE
        } else {
            backImg.visibility = View.INVISIBLE
        }
        // Each countdown cell is 11 dp square, drawn with the config's icon tint and no
        // background.
        val sizePx = WelfareManager.dpToPx(11f)
        countDownHolder.apply {
            setBackground2(null)
            setItemSize(sizePx, sizePx)
            setTimeColor(WelfareManager.getConfig().iconTintColor)
            setTimeTextSize(
                WelfareManager.spToPx(9f)
            )
            // 横线文本大小
            setDividerTextSize(
                WelfareManager.spToPx(7f)
            )
            // 横线颜色
            setDividerColor(WelfareManager.getConfig().iconTintColor)

        }

        val radius = WelfareManager.dpToPx(8f).toFloat()
        val bgDrawable = DrawableUtils.createGradient(
            cdvBgView.context,
            WelfareManager.getConfig().signGradient,
            GradientDrawable.Orientation.LEFT_RIGHT
        ).apply {
            // GradientDrawable takes radii as (x, y) pairs for top-left, top-right, bottom-right
            // and bottom-left, so only the bottom-left corner stays square and the other three are
            // rounded by 8 dp.
            cornerRadii = floatArrayOf(
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                0.toFloat(),
                0.toFloat(),
            )
        }
        cdvBgView.background = bgDrawable

        pointArrowCdv.setImageDrawable(
            DrawableUtils.tintDrawable(
                WelfareManager
                    .getConfig().cornerColor,
                context.getDrawable(R.drawable.welfare_user_item_arrow_icon)
            )
        )
        // The tap is forwarded only when a header has been set, and it passes along the time the
        // countdown holder has left.
        cdvBgView.setOnClickListener {
            if (pageHeader != null) {
                pageHeader?.let {
                    callback?.onCdvClick(countDownHolder.countdownMillis, it)
                }
            }
        }

    }

    private fun resetCoin(reset: Boolean) {

    }

    private fun bindLabel(label: View, text: String, reset: Boolean) {
    }


    private fun resetGift(reset: Boolean) {
        
    }

    private fun resetPoint(reset: Boolean) {
        
    }

    // 默认value为TopSkin.LIGHT
    fun applySkin(topSkin: TopSkin = TopSkin.LIGHT) {
        // Every call tints fresh drawables from getDrawable, so calling it again with another skin
        // recolors all the icons and texts below.
        this.topSkin = topSkin
        questionImg.setImageDrawable(
            DrawableUtils.tintDrawable(
                topSkin.topImgColor,
                context.getDrawable(R.drawable.welfare_top_question_icon)
            )
        )
        backImg.setImageDrawable(
            DrawableUtils.tintDrawable(
                topSkin.topImgColor,
                context.getDrawable(R.drawable.welfare_top_back_icon)
            )
        )
        if (collapsed) {
            backTopImg.setImageDrawable(
                DrawableUtils.tintDrawable(
                    topSkin.topEXtendColor,
                    context.getDrawable(R.drawable.welfare_top_back_icon)
                )
            )
        } else {
            backTopImg.setImageDrawable(
                DrawableUtils.tintDrawable(
                    topSkin.topEXtendColor,
                    context.getDrawable(R.drawable.welfare_top_expand_icon)
                )
            )
        }

        titleTv.setTextColor(topSkin.titleColor)

        listOf(coinTv, giftTv, pointTv).forEach {
            it.setTextColor(topSkin.itemTitleColor)
        }
        listOf(coinLabel, giftLabel, pointLabel).forEach {
            it.setTextColor(topSkin.itemSubTitleColor)
        }

        // 设置箭头颜色
        listOf(coinArrow, giftArrow, pointArrow).forEach {
            it.setImageDrawable(
                DrawableUtils.tintDrawable(
                    topSkin.itemArrowColor,
                    context.getDrawable(R.drawable.welfare_user_item_arrow_icon_1)
                )
            )
        }
    }

    private fun bindClicks() {
        // Both back buttons share this listener. A tap is dropped unless
        // WelfareManager.canProceed(view.id, 1000) returns true, and collapsed alone decides
        // whether it means collapse or expand.
        val btnClick = View.OnClickListener { view ->
            if (view == null) return@OnClickListener

            if (!WelfareManager.canProceed(view.id, 1000)) return@OnClickListener

            if (isCollapsed()) {
                getCallback()?.onCollapse()
            } else {
                getCallback()?.onExpand()
            }
        }
        backImg.setOnClickListener(btnClick)
        backTopImg.setOnClickListener(btnClick)

        coinGroup.setOnClickListener {
            onCoinClick(it)
        }

        giftGroup.setOnClickListener {
            onGiftClick(it)
        }

        pointGroup.setOnClickListener {
            onPointClick(it)
        }


    }

    private fun onCoinClick(view: View) {
        resetCoin(false)
        // With no header set, the action passed is null.
        WelfareManager.openWelfareFromView(view, pageHeader?.coinNdAction)
    }

    private fun onGiftClick(view: View) {
        resetGift(false)
        WelfareManager.openWelfareFromView(view, pageHeader?.giftNdAction)
    }

    private fun onPointClick(view: View) {
        resetPoint(false)
        WelfareManager.openWelfareFromView(view, pageHeader?.pointNdAction)
    }

    /**
     * These sit below the methods but above init; since property initializers run from top to
     * bottom, moving them below init would leave them unassigned when bindClicks() reads them.
     */
    private val coinGroup = viewbind.coinGroup
    private val giftGroup = viewbind.giftGroup
    private val pointGroup = viewbind.pointGroup

    // Runs after all view properties above are assigned
    init {
        initViews()
        bindClicks()
        applySkin()
    }

    /**
     * With no header it returns and leaves every view as it is. The time left is end time minus
     * now. For example, if the end is 10,000 ms away, the countdown starts at about 10,000 ms. If
     * the end time has passed, the countdown is cancelled and the strip is removed from the
     * layout. Each call starts the countdown again.
     */
    fun bindData() {
        pageHeader ?: return
        coinTv.text = pageHeader!!.coin.toString()
        giftTv.text = pageHeader!!.gift.toString()
        pointTv.text = pageHeader!!.point.toString()

        // cdv
        if (pageHeader!!.countDownEndTime - System.currentTimeMillis() > 0) {
            cdvViewGroup.visibility = View.VISIBLE
            countDownHolder.start(
                pageHeader!!.countDownEndTime - System.currentTimeMillis(),
                object : CountDownHolder.CountEndCallback {
                    override fun onCountEnd() {
                        getCallback()?.onCountDownFinish()
                    }
                })

        } else {
            countDownHolder.cancel()
            cdvViewGroup.visibility = View.GONE
        }
    }

    fun reset() {
        resetCoin(true)
        resetGift(true)
        resetPoint(true)
    }

    fun getPageHeader(): WelfarePageHeaderVo? = pageHeader
    fun getCallback(): HeaderCallback? = callback
    fun setCallback(callback: HeaderCallback?) {
        this.callback = callback
    }

    /** Shows the header of the page. */
    fun bindHeader(header: WelfarePageHeaderVo) {
        setPageHeader(header)
        bindData()
    }

    /**
     * The skin and background reload only for the first header or when subjectColor or
     * backgroundImage (compared case-sensitively) changes. subjectColor 0 picks LIGHT and any
     * other value picks DARK. A null header clears the stored one, and bindData() then returns
     * without touching the views.
     */
    fun setPageHeader(header: WelfarePageHeaderVo?) {
        if (header != null) {
            val current = pageHeader
            if (current == null
                || current.subjectColor != header.subjectColor
                || !current.backgroundImage.equals(header.backgroundImage, false)
            ) {
                applySkin(
                    if (header.subjectColor == 0) TopSkin.LIGHT else TopSkin.DARK
                )
                WelfareManager.loadImageAuto(topBgView, header.backgroundImage)
            }
        }
        pageHeader = header
        bindData()
    }

}
