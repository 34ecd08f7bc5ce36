/*
 * Shows the top game tasks, one GameTaskInfoVo per item. The adapter itself is the click listener
 * for every item's bgPlay view. During bindData the holder stores the item on that view as a tag
 * under R.id.style_click_wrap_data, and onClick reads the tag back to know which task was tapped.
 * An item with a null or empty gameName is drawn as "coming soon" with its play button hidden.
 * Otherwise the name, button colors and a background picked by position are applied.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import com.tormelin.welfare2.TaskEventListener
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.view.PriceSpanUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.data.GameTaskInfoVo
import com.tormelin.welfare.databinding.WelfareTaskGameTopItemBinding
import app.welfare.WelfareManager

class WelfareTaskGameTopAdapter(
    context: Context?,
    val welfareViewCallBack: TaskEventListener
) : AbsRecycleViewAdapter<GameTaskInfoVo, WelfareTaskGameTopAdapter.WelfareTaskGameTopHolder>(
    context
), View.OnClickListener {
    /**
     * The listener is set again on each bind. Since one adapter instance serves every row, the
     * view's tag, not the listener, tells rows apart.
     */
    override fun onBindViewHolder(holder: WelfareTaskGameTopHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        //去玩戏按钮图，增加点击视图
        holder.binding.bgPlay.setOnClickListener(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WelfareTaskGameTopHolder {
        return WelfareTaskGameTopHolder(
            context,
            R.layout.welfare_task_game_top_item,
            parent
        )
    }

    /**
     * 点击事件回调
     * @param v View?
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (welfareViewCallBack == null) {
            return
        }

        // Only bgPlay taps are handled. The tag must hold a GameTaskInfoVo, so a view that was
        // never bound dispatches nothing.
        if (v.id == R.id.bg_play) {
            val itemData = v.getTag(R.id.style_click_wrap_data)
            if (itemData is GameTaskInfoVo) {
                welfareViewCallBack.onGameTaskClick(v, itemData)
            }
        }
    }


    /**
     * 游戏-顶部 item
     */
    class WelfareTaskGameTopHolder(
        val context: Context?,
        @LayoutRes res: Int,
        parent: ViewGroup? = null
    ) : AbsRecycleViewHolder<GameTaskInfoVo>(
        LayoutInflater.from(context).inflate(res, parent, false)
    ) {
        val binding: WelfareTaskGameTopItemBinding = WelfareTaskGameTopItemBinding.bind(itemView)

        /**
         * The red point background is built once per holder. Binds only toggle its visibility.
         */
        init {
            binding.redPoint.background = WelfareManager.run {
                DrawableUtils.getRoundStrokeDrawable(
                    itemView.context,
                    config.redPointColor,
                    Color.WHITE,
                    dpToPx(1f),
                    dpToPx(12f)
                )
            }
        }

        /**
         * A null or empty gameName marks the item as "coming soon", which later selects the
         * placeholder branch.
         */
        override fun bindData(data: GameTaskInfoVo, position: Int) {
            //即将上线
            val soonOnline = data.gameName.isNullOrEmpty()

            //去玩戏按钮图，增加点击视图
            binding.bgPlay.setTag(R.id.style_click_wrap_data, data)

            //游戏icon
            WelfareManager.loadImage(
                binding.head,
                R.drawable.icon_default_game,
                data.gameImg
            )

            binding.play.text = data.btnText

            // Both status branches use a 12dp round background. Status 1 takes gamePlayBgColor,
            // and any other status takes gamePlayDoneBgColor.
            if (data.taskStatus == 1) {
                binding.bgPlay.background = WelfareManager.run {
                    DrawableUtils.getRoundDrawable(
                        itemView.context, config.gamePlayBgColor,
                        dpToPx(12f)
                    )
                }
            } else {
                binding.bgPlay.background = WelfareManager.run {
                    DrawableUtils.getRoundDrawable(
                        itemView.context, config.gamePlayDoneBgColor,
                        dpToPx(12f)
                    )
                }
            }
            binding.redPoint.visibility = if (data.hasRed) View.VISIBLE else View.GONE

            // A coming-soon item uses bg_game_top_00 whatever its position. It hides bgPlay so it
            // cannot be tapped, and it clears the label set above.
            if (soonOnline) {
                binding.bg.setImageResource(R.drawable.bg_game_top_00)
                binding.name.text = context?.getString(R.string.wc_reward_task_comingsoon)
                //即将上线
                binding.run {
                    bgPlay.visibility = View.GONE
                    play.text = ""
                }
            } else {
                // For status 2, when a context exists, the task-completed icon is appended to the
                // game name as a span. Otherwise the plain name is shown.
                binding.name.text = when {
                    (data.taskStatus == 2) && (context != null) -> PriceSpanUtils.appendImage(
                        data.gameName,
                        AppCompatResources.getDrawable(context!!, R.drawable.icon_task_completed)
                    )
                    else -> data.gameName
                }

                binding.run {
                    bgPlay.visibility = View.VISIBLE
                    play.text = data.btnText
                    // The background follows the position: 0 gives bg_game_top_01, 1 gives
                    // bg_game_top_02, and 2 or any later position gives bg_game_top_03.
                    when (position) {
                        0 -> bg.setImageResource(R.drawable.bg_game_top_01)
                        1 -> bg.setImageResource(R.drawable.bg_game_top_02)
                        else -> bg.setImageResource(R.drawable.bg_game_top_03)
                    }
                }
            }
        }
    }

}
