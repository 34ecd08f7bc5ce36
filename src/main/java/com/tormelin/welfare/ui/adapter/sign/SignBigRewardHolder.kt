/*
 * Shows the big reward tile of the sign list. Two rounded gradient backgrounds are built once in
 * init: one from the configured colour list and one from the single done colour. bindData swaps
 * between them by completion and fills a current/needed progress text. The click handler reads
 * whatever data is bound at click time.
 */
package com.tormelin.welfare.ui.adapter.sign

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.TextViewCompat
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareSignBigRewardItemBinding
import signdata.SignDayData
import app.welfare.WelfareManager

class SignBigRewardHolder(context: Context, viewGroup: ViewGroup, adapter: WelfareSignAdapter) :
    SignBaseHolder(context, R.layout.welfare_sign_big_reward_item, viewGroup, adapter.signListener) {
    private val binding: WelfareSignBigRewardItemBinding = WelfareSignBigRewardItemBinding.bind(itemView)
    private val normalBackground: GradientDrawable
    private val completedBackground: GradientDrawable

    init {
        normalBackground =
            DrawableUtils.createGradient(context,
                WelfareManager.config.bigRewardBgColors(),
                GradientDrawable.Orientation.TOP_BOTTOM,
                0,
                0,
                WelfareManager.dpToPx(8f)
            )
        completedBackground =
            DrawableUtils.createGradient(context,
                intArrayOf(WelfareManager.config.bigRewardDoneBgColor()),
                GradientDrawable.Orientation.TL_BR,
                0,
                0,
                WelfareManager.dpToPx(8f)
            )

        // The click only reaches the listener when the bound day carries reward info, so tiles
        // without it do nothing when tapped.
        binding.root.setOnClickListener {
            if (getData().rewardInfo() != null) {
                listener?.onRewardClick(it, getData().rewardInfo()!!)
            }
        }

        // The title text auto-sizes between 5 and 9 sp, in 1 sp steps, to fit its bounds.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.titleTv,
            5,
            9,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )

        binding.bigRewardImg.setImageResource(WelfareManager.config.bigRewardIcon())
    }

    override fun bindData(data: SignDayData?, position: Int) {
        // Without data or reward info the method returns before touching any view, so a recycled
        // holder keeps whatever it last showed.
        if (data == null || data.rewardInfo() == null) {
            return
        }

        // Both branches set the same six properties: two text colours, the background, the icon
        // alpha, the complete mark and the highlight. No state from an earlier bind survives.
        if (data.isCompleted()) {
            binding.titleTv.setTextColor(WelfareManager.config.bigRewardDoneTitleColor())
            binding.progressTv.setTextColor(WelfareManager.config.bigRewardDoneProgressColor())

            binding.root.background = completedBackground
            binding.bigRewardImg.alpha = 0.2f
            binding.completeImg.visibility = View.VISIBLE
            binding.highLight.visibility = View.GONE
        } else {
            binding.titleTv.setTextColor(WelfareManager.config.bigRewardTitleColor())
            binding.progressTv.setTextColor(WelfareManager.config.bigRewardProgressColor())
            binding.bigRewardImg.alpha = 1f
            binding.root.background = normalBackground
            binding.completeImg.visibility = View.GONE
            binding.highLight.visibility = View.VISIBLE
        }

        // For a currValue of 3 and a needValue of 7 this reads 3/7.
        binding.progressTv.text = "${data.rewardInfo()!!.currValue}/${data.rewardInfo()!!.needValue}"
    }
}
