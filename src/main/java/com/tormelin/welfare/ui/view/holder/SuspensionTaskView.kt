/*
 * Shows one task as a floating view on a root container, inflated the first time show is called
 * and reused until release. show sets the shown flag, inflates or rebinds, attaches the root, and
 * reports it to ViewTrackingHub. bindTask chooses between the button title and a running
 * countdown, and picks a background by task status. A null task hides the view and fires onHidden.
 * The shown flag gates the countdown start and end callbacks, so a countdown that runs while
 * hidden reports nothing.
 */
package com.tormelin.welfare.ui.view.holder

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.welfare.WelfareManager
import com.tormelin.analytics.ViewTrackingHub
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.data.SuspensionTaskVo
import com.tormelin.welfare.databinding.WelfareFloatLeftViewLayoutBinding
import com.tormelin.welfare.widget.DraggingConstraintLayout

class SuspensionTaskView(
    private val rootView: ViewGroup,
    private val layoutInflater: LayoutInflater,
    viewCallBack: ViewCallback
) {
    private val callback = viewCallBack
    private val context = rootView.context

    var floatBinding: WelfareFloatLeftViewLayoutBinding? = null
    var task: SuspensionTaskVo? = null
    private var countDownHolder: CountDownHolder? = null

    var shown: Boolean = false

    // 背景复用，避免重复创建
    private val idleBackground: Drawable by lazy { createIdleBackground() }
    /**
     * Each background is built once from WelfareManager.config on first use, so later config
     * changes do not reach a background that already exists.
     */
    private val countdownBackground: Drawable by lazy { createCountdownBackground() }
    private val completedBackground: Drawable by lazy { createCompletedBackground() }

    /**
     * If a binding already exists, only the current task is rebound; otherwise the view and its
     * countdown holder are created first and then bound.
     */
    private fun ensureInflated() {
        if (floatBinding != null) {
            // 已经创建
            bindTask(task)
            return
        }
        val binding = WelfareFloatLeftViewLayoutBinding.inflate(layoutInflater).also { floatBinding = it }
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Places the view 100dp above the bottom of rootView, using the height it has at
            // inflation time. A root that is not yet laid out has height 0, which gives a negative
            // margin.
            topMargin = rootView.height - WelfareManager.dpToPx(100F)
            leftMargin = -WelfareManager.dpToPx(1F)
        }
        binding.root.apply {
            draggableX = false
            layoutParams = lp
            mStatusBarHeight = callback.getStatusBarHeight()
            dragViewListener = object : DraggingConstraintLayout.DragViewListener {
                override fun onClick(clickView: View) {
                    // Routes the click by the task's countDown field and status rather than its
                    // end time. A task with positive countDown and a status other than 1 goes to
                    // onCountdownTaskClick; every other task goes to onTaskClick.
                    task?.let { t ->
                        if (t.countDown > 0 && t.taskStatus != 1) {
                            callback.onCountdownTaskClick(t)
                        } else {
                            callback.onTaskClick(clickView, t)
                        }
                    }
                }
            }
        }
        // 初始化倒计时的静态 UI（仅 UI，实际数字由 bindTask 控制）
        binding.floatCdv.run {
            val holder = CountDownHolder(this)
            val itemSize = WelfareManager.dpToPx(12F)
            holder.setBackground2(null)
            holder.setItemSize(itemSize, itemSize)
            val textColor = Color.parseColor("#333333")
            holder.setTimeColor(textColor)
            holder.setTimeTextSize(WelfareManager.spToPx(9F))
            holder.setDividerTextSize(WelfareManager.spToPx(9F))
            holder.setDividerColor(textColor)
            holder.setTimeTypeface(Typeface.DEFAULT_BOLD)
            countDownHolder = holder
        }
        bindTask(task)
    }

    fun bindTask(task: SuspensionTaskVo?) {
        this.task = task
        val t = task
        if (t == null) {
            hide()
            callback.onHidden()
            return
        }
        // Before inflation the task is only stored, and ensureInflated binds it later.
        val binding = floatBinding ?: return
        val welfareConfig = WelfareManager.config

        WelfareManager.loadImage(binding.dragImg, welfareConfig.floatIconRes, t.collapseIcon)
        // Counting requires status 0 and an end time still in the future. A status 0 task whose
        // end has already passed shows its button text and the idle background.
        val isCounting = t.taskStatus == 0 && t.countEndTime - System.currentTimeMillis() > 0L
        binding.titleTv.apply {
            visibility = if (isCounting) View.GONE else View.VISIBLE
            text = t.btnText
        }
        binding.floatCdv.root.visibility = if (isCounting) View.VISIBLE else View.GONE
        if (t.taskStatus == 1) {
            binding.titleTv.setTextColor(welfareConfig.tipColor)
        } else {
            binding.titleTv.setTextColor(welfareConfig.floatTextColor)
        }
        if (isCounting) {
            if(shown){
                callback.onCountdownStart()
            }
            // The remaining time is measured again here, at the moment the holder starts.
            countDownHolder?.start(t.countEndTime - System.currentTimeMillis(), object : CountDownHolder.CountEndCallback {
                override fun onCountEnd() {
                    onCountdownFinished()
                }
            })
        } else {
            countDownHolder?.cancel()
        }
        val paddingLeft = WelfareManager.dpToPx(0F)
        val paddingRight = WelfareManager.dpToPx(9F)
        binding.root.apply {
            background = if (t.taskStatus == 1) {
                completedBackground
            } else if (isCounting) {
                countdownBackground
            } else {
                idleBackground
            }
            setPadding(paddingLeft, 0, paddingRight, 0)
        }
    }

    private fun onCountdownFinished() {
        if (shown) {
            callback.onCountdownEnd()
        }
    }

    /**
     * Uses the same condition as isCounting in bindTask, checked against the current time. It
     * therefore turns false once the end time passes, even if no tick has arrived.
     */
    fun isCountingDown(): Boolean {
        val t = task ?: return false
        return t.taskStatus == 0 && t.countEndTime > System.currentTimeMillis()
    }

    /**
     * Keeps the binding, so the next show reattaches the same view instead of inflating a new one.
     */
    fun hide() {
        shown = false
        countDownHolder?.cancel()
        floatBinding?.root?.visibility = View.GONE
        floatBinding?.root?.removeFromParent()
    }
    
    /**
     * Unlike hide, this drops the binding, so the next show inflates a new view and countdown
     * holder. shown is left as it was.
     */
    fun release() {
        countDownHolder?.cancel()
        floatBinding?.root?.removeFromParent()
        floatBinding = null
    }

    fun show() {
        shown = true
        // 懒加载：首次显示时再 inflate
        ensureInflated()
        // For a null task, bindTask inside ensureInflated has already hidden the view and cleared
        // shown, so nothing is attached.
        if (task == null) return
        floatBinding?.root?.visibility = View.VISIBLE
        floatBinding?.root?.attachToContainer(rootView)
        ViewTrackingHub.onViewClick(floatBinding?.root, task?.btnNdaction)
    }

    // 构建不同状态背景
    private fun buildStateBackground(fillColor: Int, strokeColor: Int): GradientDrawable {
        val corner = WelfareManager.dpToPx(17F).toFloat()
        // The radii are four x/y pairs: the outer two pairs are 0 and the middle two are 17dp, so
        // only two corners are rounded.
        val cornerRadii = floatArrayOf(0F, 0F, corner, corner, corner, corner, 0F, 0F)
        val strokeWidthPx = WelfareManager.dpToPx(1F)
        return DrawableUtils.createGradientDrawable(context, fillColor, strokeColor, strokeWidthPx, cornerRadii)
    }

    private fun createIdleBackground() = buildStateBackground(
        WelfareManager.config.floatBgColor,
        WelfareManager.config.floatShadowColor
    )

    private fun createCountdownBackground() = buildStateBackground(
        WelfareManager.config.tipBgColor,
        WelfareManager.config.tipShadowColor
    )

    private fun createCompletedBackground() = buildStateBackground(
        WelfareManager.config.floatIconTint,
        WelfareManager.config.completedBorderColor
    )

    interface ViewCallback {
        fun onTaskClick(view: View, task: SuspensionTaskVo)
        fun onCountdownTaskClick(task: SuspensionTaskVo?)
        fun onCountdownEnd()
        fun getStatusBarHeight(): Int
        fun onHidden()
        fun onCountdownStart()
    }
}
