/*
 * Lists the rewards of a task, one TaskRewardVo per item. Each holder picks an icon from
 * rewardType. It then styles the reward text with the configured reward color and the text_size_13
 * dimension through PriceSpanUtils.styleText.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.commonlib.view.PriceSpanUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.data.TaskRewardVo
import com.tormelin.welfare.databinding.WelfareTaskRewardBinding
import app.welfare.WelfareManager

/**
 * 任务奖励
 */
class WelfareTaskRewardAdapter(context: Context?) :
    AbsRecycleViewAdapter<TaskRewardVo, WelfareTaskRewardAdapter.WelfareTaskRewardHolder>(
        context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WelfareTaskRewardHolder {
        return WelfareTaskRewardHolder(context, R.layout.welfare_task_reward, parent)
    }

    /**
     * 奖励信息
     */
    class WelfareTaskRewardHolder(context: Context?, @LayoutRes res: Int, parent: ViewGroup? = null) :
        AbsRecycleViewHolder<TaskRewardVo>(
            LayoutInflater.from(context).inflate(res, parent, false)
        ) {

        val binding = WelfareTaskRewardBinding.bind(itemView)
        override fun bindData(data: TaskRewardVo, position: Int) {
            // rewardType 1 shows the point icon; any other value shows the gift icon.
            binding.icon.setImageResource(
                when (data.rewardType == 1) {
                    true -> R.drawable.welfare_user_point_icon
                    else -> R.drawable.welfare_user_gift_icon
                }
            )

            // Concatenating with "" turns a null rewardText into the literal text "null". The
            // dimension is read as a float and truncated to an Int size.
            binding.text.text = PriceSpanUtils.styleText(
                itemView.context, "" + data.rewardText,
                WelfareManager.config.rewardTextColor,
                false, false, WelfareManager.getDimension2(R.dimen.text_size_13, binding.text.context).toInt()
            )
        }

    }
}
