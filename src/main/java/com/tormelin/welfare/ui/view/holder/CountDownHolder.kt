/*
 * Drives an hours:minutes:seconds countdown display held in a layout binding. Each styling setter
 * applies one value to a fixed group of views: the three digit views, their backgrounds, or the
 * two dividers. start writes the initial time at once. It then gives a CountDownWorker a listener
 * that sends each tick back into updateTime and reports the end to the caller's CountEndCallback.
 * cancel stops the worker.
 */
package com.tormelin.welfare.ui.view.holder

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ViewGroup
import com.tormelin.commonlib.CountDownWorker
import com.tormelin.welfare.databinding.HmsCountDownLayoutBinding

class CountDownHolder(
    layoutBing: HmsCountDownLayoutBinding
){
    private val binding = layoutBing
    private val worker = CountDownWorker()
    /**
     * Rewritten on every start and tick, so it holds the last displayed value rather than a live
     * clock reading.
     */
    var remainingMillis: Long = 0L
    val countdownMillis: Long get() = remainingMillis
    
    fun setBackground2(drawable: Drawable?) {
        listOf(binding.hBgView, binding.mBgView, binding.sBgView).forEach { it.background = drawable }
    }
    
    /**
     * Writes into the views' existing layout params, so every view must already carry params from
     * the inflated layout. Backgrounds and text views all get the same size.
     */
    fun setItemSize(width: Int, height: Int) {
        listOf(binding.hBgView, binding.mBgView, binding.sBgView, binding.hTv, binding.mTv, binding.sTv).forEach { v ->
            v.layoutParams.height = height
            v.layoutParams.width = width
        }
    }
    
    /**
     * Dividers whose params are not MarginLayoutParams are skipped silently.
     */
    fun setDividerMargins(leftMargin: Int, rightMargin: Int) {
        listOf(binding.divider1, binding.divider2).forEach { dv ->
            val lp = dv.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.leftMargin = leftMargin
                lp.rightMargin = rightMargin
            }
        }
    }
    
    fun setDividerColor(color: Int) {
        listOf(binding.divider1, binding.divider2).forEach { it.setTextColor(color) }
    }
    
    /**
     * Size is in raw pixels (COMPLEX_UNIT_PX), so callers convert sp or dp before passing it.
     */
    fun setDividerTextSize(size: Float) {
        listOf(binding.divider1, binding.divider2).forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size) }
    }
    
    fun setDividerTextSize(size: Int) = setDividerTextSize(size.toFloat())

    fun setTimeColor(color: Int) {
        listOf(binding.hTv, binding.mTv, binding.sTv).forEach { it.setTextColor(color) }
    }
    
    fun setTimeTextSize(size: Float) {
        listOf(binding.hTv, binding.mTv, binding.sTv).forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size) }
    }
    
    fun setTimeTextSize(size: Int) = setTimeTextSize(size.toFloat())

    fun setTimeTypeface(tf: Typeface) {
        listOf(binding.hTv, binding.mTv, binding.sTv).forEach { it.typeface = tf }
    }

    /**
     * Filling the display before the worker starts means the first frame shows the right time
     * instead of waiting for the first tick.
     */
    fun start(countDownMillis: Long, countCallback: CountEndCallback) {
        updateTime(countDownMillis)
        worker.start(binding.root, countDownMillis, CountDownEndListener(countCallback, this))
    }

    private fun updateTime(countDownMillis: Long) {
        remainingMillis = countDownMillis
        // Splits the total by whole-second truncation. For example, 3725000 ms is 3725 s, giving
        // second 5, then 62 minutes giving minute 2, then hour 1, shown as 01:02:05. Hours are not
        // wrapped, so 100 hours shows as 100.
        var countDownSecond: Long = countDownMillis / 1000
        var second = (countDownSecond % 60).toString()
        countDownSecond /= 60
        var minute = (countDownSecond % 60).toString()
        countDownSecond /= 60
        var hour = countDownSecond.toString()
        // Each unit is padded to at least two digits, and a value that already has two or more
        // digits is shown unchanged.
        if (hour.length < 2) {
            hour = "0$hour"
            binding.hTv.text = hour
        } else {
            binding.hTv.text = hour
        }
        if (minute.length < 2) {
            minute = "0$minute"
            binding.mTv.text = minute
        } else {
            binding.mTv.text = minute
        }
        if (second.length < 2) {
            second = "0$second"
            binding.sTv.text = second
        } else {
            binding.sTv.text = second
        }
    }

    fun cancel() {
        worker.cancel()
    }

    interface CountEndCallback {
        fun onCountEnd()
    }

    /** A CountEndCallback named by its finish. */
    interface OnFinishListener : CountEndCallback {
        /**
         * Implementers only supply onFinish, because the default onCountEnd forwards to it, so an
         * instance can go wherever a CountEndCallback is expected.
         */
        fun onFinish()

        override fun onCountEnd() = onFinish()
    }

    // 倒计时回调：刷新显示，结束时通知调用方
    private class CountDownEndListener(
        private val countCallback: CountEndCallback,
        private val holder: CountDownHolder
    ) : CountDownWorker.CountDownListener {
        /**
         * Reuses the holder's private updateTime, so each tick refreshes both the text and
         * remainingMillis.
         */
        override fun onTick(millisUntilFinished: Long) {
            holder.updateTime(millisUntilFinished)
        }

        override fun onFinish() {
            countCallback.onCountEnd()
        }
    }
}
