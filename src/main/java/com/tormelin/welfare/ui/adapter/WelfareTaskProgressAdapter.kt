/*
 * Shows the rungs of a task's progress ladder, one LadderTaskProgressVo per item. The holder reads
 * the first entry of taskRewards as the reward it displays. taskStatus picks among three styles:
 * 1, 2, and every other value. Each style sets the value background, the text colors, the title
 * and the icon tint. The icon image itself depends only on the reward's rewardType.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormelin.welfare2.WelfareCallback
import com.tormelin.TintHelper
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.welfare.R
import com.tormelin.welfare.data.LadderTaskProgressVo
import com.tormelin.welfare.databinding.WelfareItemTaskProgressBinding

/**
 * 任务进度的 阶梯列表
 */
class WelfareTaskProgressAdapter(
    context: Context?,
    val callback: WelfareCallback
) : AbsRecycleViewAdapter<LadderTaskProgressVo, WelfareTaskProgressAdapter.TaskProgressHolder>(
    context
) {
    override fun onBindViewHolder(holder: TaskProgressHolder, position: Int) {
        super.onBindViewHolder(holder, position)

    }

    /**
     * The holder inflates welfare_item_task_progress by itself, so no layout id is passed in here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskProgressHolder {
        return TaskProgressHolder(
            context,
            null
        )
    }


    class TaskProgressHolder(context: Context?, parent: ViewGroup? = null) :
        AbsRecycleViewHolder<LadderTaskProgressVo>(
            LayoutInflater.from(context)
                .inflate(R.layout.welfare_item_task_progress, parent, false)
        ) {
        val binding = WelfareItemTaskProgressBinding.bind(itemView)
        /**
         * A null item returns early and leaves the recycled views as last bound.
         */
        override fun bindData(data: LadderTaskProgressVo?, position: Int) {
            if (data == null) {
                return
            }

            // 这里要考虑奖励列表为空的情况
            val rewardInfoVo = data.taskRewards?.let { list ->
                when (list.isNullOrEmpty()) {
                    // A null or empty reward list gives a null reward. The value text then becomes
                    // null, and the icon falls to the gift branch, because null?.rewardType == 1
                    // is false.
                    true -> null
                    false -> list[0]
                }
            }

            // Status 1 ends with the claim string as its title, status 2 shows the
            // wc_rewards_get_title string, and any other status shows needValueText.
            when (data.taskStatus) {
                1 -> {
                    binding.bgValue.setBackgroundResource(R.drawable.bg_ffa551_10)
                    binding.value.setTextColor(Color.WHITE)
                    binding.title.text = data.needValueText
                    binding.title.setTextColor(Color.parseColor("#ffa551"))
                    binding.title.text = binding.title.context.getString(R.string.wc_reward_task_button_claim)
                }

                2 -> {
                    binding.bgValue.setBackgroundResource(R.drawable.bg_f2f2f2_10)
                    binding.value.setTextColor(Color.parseColor("#bababa"))
                    binding.title.setTextColor(Color.parseColor("#bababa"))
                    binding.title.text = binding.title.context.getString(R.string.wc_rewards_get_title)
                }
                else -> {
                    binding.bgValue.setBackgroundResource(R.drawable.bg_fff3cb_10)
                    binding.value.setTextColor(Color.parseColor("#666666"))
                    binding.title.setTextColor(Color.parseColor("#666666"))
                    binding.title.text = data.needValueText
                }
            }

            binding.value.text = rewardInfoVo?.rewardText

            //图标颜色
            val iconColor = when (data.taskStatus) {
                // White is used for status 1 and a fixed parsed color for status 2. Other statuses
                // pass 0 to TintHelper.
                1 -> {
                    Color.WHITE
                }

                2 -> {
                    Color.parseColor("#cfcfcf")
                }

                else -> {
                    0
                }
            }

            // Only rewardType 1 picks the point icon. Any other type, including a missing reward,
            // picks the gift icon.
            binding.icon.setImageDrawable(
                when (rewardInfoVo?.rewardType == 1) {
                    true -> {
                        TintHelper.getTintDrawable(
                            binding.icon,
                            iconColor,
                            R.drawable.welfare_user_point_icon
                        )
                    }

                    false -> {
                        TintHelper.getTintDrawable(
                            binding.icon,
                            iconColor,
                            R.drawable.welfare_user_gift_icon
                        )
                    }
                }
            )

            // Only status 1 gets the claim state image; every other status gets the normal one.
            binding.progressState.setImageResource(
                when (data.taskStatus == 1) {
                    //待领取
                    true -> R.drawable.icon_task_state_claim
                    //默认
                    false -> R.drawable.icon_task_state_normal
                }
            )
        }
    }
}
