/*
 * Shows game tasks grouped into rows, where each row is a list of GameTaskInfoVo and is drawn as
 * up to three sub-items. Each row holder builds three GameTaskSubHolder objects once, from the
 * ViewStubs item1, item2 and item3, and calls prepare() on each. On every bind it hands each slot
 * either its list element or null, and shows or hides the divider lines to match. Each sub-holder
 * fills its views in onViewInflated and onBindData. Taps on its action button go to
 * TaskEventListener.onGameTaskClick with that slot's task.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import com.tormelin.welfare2.TaskEventListener
import com.tormelin.common.ViewStubHolder
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.data.GameTaskInfoVo
import com.tormelin.welfare.databinding.WelfareTaskGameListItemBinding
import com.tormelin.welfare.databinding.WelfareTaskGameListItemSubBinding
import app.welfare.WelfareManager

/**
 *
 * 游戏-专区适配器
 */
class WelfareTaskGameListAdapter(
    context: Context?,
    val viewCallBack: TaskEventListener
) : AbsRecycleViewAdapter<List<GameTaskInfoVo>, WelfareTaskGameListAdapter.WelfareTaskGameListHolder>(
    context
) {
    /**
     * Every row uses the same layout, and every holder gets the adapter's listener, so clicks from
     * all rows reach one callback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WelfareTaskGameListHolder {
        return WelfareTaskGameListHolder(
            context,
            R.layout.welfare_task_game_list_item,
            viewCallBack,
            parent
        )
    }

    /**
     * 游戏-专区 item
     */
    class WelfareTaskGameListHolder(
        context: Context?,
        @LayoutRes res: Int,
        val callBack: TaskEventListener,
        parent: ViewGroup? = null
    ) : AbsRecycleViewHolder<List<GameTaskInfoVo>>(
        LayoutInflater.from(context).inflate(res, parent, false)
    ) {

        /**
         * Bound once to the inflated row view; the three stubs and the line2 and line3 dividers
         * come from this binding.
         */
        var binding: WelfareTaskGameListItemBinding = WelfareTaskGameListItemBinding.bind(itemView)
        /**
         * Each sub-holder is built and prepared once per row holder, then reused through every
         * rebind of that row.
         */
        var item1Holder: GameTaskSubHolder =
            GameTaskSubHolder(binding.item1, callBack).apply { prepare() }
        var item2Holder: GameTaskSubHolder =
            GameTaskSubHolder(binding.item2, callBack).apply { prepare() }
        var item3Holder: GameTaskSubHolder =
            GameTaskSubHolder(binding.item3, callBack).apply { prepare() }

        override fun bindData(data: List<GameTaskInfoVo>, position: Int) {
            // `last` is false only for the first row. Position 0 gives false, and positions 1, 2
            // and so on give true. The same flag goes to all three slots.
            val last = position > 0
            val marginBottom = if (last) 4 else 8
            val size = data.size

            item1Holder.setActive(last)
            // An empty list passes null to all three slots instead of indexing past the end.
            item1Holder.updateData(if (size >= 1) data[0] else null)

            // Worked case: with two tasks, slot 2 gets data[1] and line2 is shown, while slot 3
            // gets null and line3 is hidden.
            val item2Visible = size >= 2
            item2Holder.setActive(last)
            item2Holder.updateData(if (item2Visible) data[1] else null)
            binding.line2.visibility = if (item2Visible) View.VISIBLE else View.GONE

            val item3Visible = size >= 3
            item3Holder.setActive(last)
            item3Holder.updateData(if (item3Visible) data[2] else null)
            binding.line3.visibility =
                if (item3Visible) View.VISIBLE else View.GONE
        }

    }

    /**
     * 游戏-专区子项
     */
    class GameTaskSubHolder(
        viewStub: ViewStub,
        val callBack: TaskEventListener
    ) : ViewStubHolder<GameTaskInfoVo>(viewStub), View.OnClickListener {
        /**
         * Assigned only in onViewInflated. Reading it before the stub has inflated throws
         * UninitializedPropertyAccessException.
         */
        lateinit var bind: WelfareTaskGameListItemSubBinding

        /**
         * Runs once per inflation, so the click listener and the red point's stroked round
         * background are set once. They are not rebuilt on every bind.
         */
        override fun onViewInflated(view: View) {
            bind = WelfareTaskGameListItemSubBinding.bind(view)
            bind.action.setOnClickListener(this)
            // `run` on WelfareManager lets `config` and `dpToPx` resolve against it. The badge is
            // white-stroked at 1dp with a 12dp radius.
            bind.redPoint.background = WelfareManager.run {
                DrawableUtils.getRoundStrokeDrawable(
                    bind.root.context,
                    config.redPointColor,
                    Color.WHITE,
                    dpToPx(1f),
                    dpToPx(12f)
                )
            }
        }

        /**
         * Only a tap whose view id is R.id.action is forwarded, together with the sub-holder's
         * current `data`.
         */
        override fun onClick(v: View?) {
            if (v == null) {
                return
            }

            if (callBack == null) {
                return
            }

            if (v.id == R.id.action) {
                callBack.onGameTaskClick(v, data as GameTaskInfoVo)
            }
        }

        /**
         * A null task returns before touching any view, so whatever was bound earlier stays as it
         * was.
         */
        override fun onBindData(v: View?, data: GameTaskInfoVo?) {
            if (data == null) {
                return
            }

            // The `state` view appears only for taskStatus 2; every other status hides it.
            bind.state.visibility = when {
                (data.taskStatus == 2) -> View.VISIBLE
                else -> View.GONE
            }

            //游戏名
            bind.title.text = data.gameName

            //游戏玩家数
            bind.subTitle.text = data.playUserStr

            //游戏icon
            WelfareManager.loadImage(
                bind.head,
                R.drawable.icon_default_game,
                data.gameImg
            )

            // The red dot follows `hasRed` on each bind, so a recycled slot does not keep an
            // earlier task's dot.
            bind.redPoint.visibility = when {
                data.hasRed -> View.VISIBLE
                else -> View.GONE
            }

            // The button label always comes from the data. Only its colors depend on the status.
            bind.action.text = data.btnText

            // Status 1 builds a fresh round background from the config colors with a 16dp radius.
            // Any other status tints the packaged button drawable with the "done" color instead.
            if (data.taskStatus == 1) {
                bind.action.background = WelfareManager.run {
                    DrawableUtils.getRoundDrawable(
                        bind.root.context,
                        config.gameActionBgColor,
                        dpToPx(16f)
                    )
                }
                bind.action.setTextColor(WelfareManager.config.gameActionTextColor)

            } else {
                bind.action.background = WelfareManager.run {
                    DrawableUtils.tintDrawable(
                        config.gameActionDoneBgColor,
                        AppCompatResources.getDrawable(
                            bind.action.context,
                            R.drawable.bg_fb5a9c_16
                        )
                    )
                }
                bind.action.setTextColor(WelfareManager.config.gameActionDoneTextColor)
            }

        }
    }

}
