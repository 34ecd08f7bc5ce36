/*
 * Adapter for the sign-in grid. It picks a holder class by each item's view type and passes itself
 * to each holder. SignListener extends the host's Callback with a single-reward tap.
 * SignListener.of adapts any Callback through delegation.
 */
package com.tormelin.welfare.ui.adapter.sign

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.welfare.data.WelfareFullSignRewardInfoVo
import com.tormelin.welfare.data.WelfareSignRewardInfoVo
import signdata.SignDayData

class WelfareSignAdapter(context: Context?, var currentDay: Int = 0, val callBack: Callback) :
    AbsRecycleViewAdapter<SignDayData, SignBaseHolder>(context) {
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_ALREADY = 1
        const val TYPE_MAKE_UP = 2
        const val TYPE_BIG_REWARD = 3
    }

    /** The callbacks the sign-day holders report to. */
    val signListener: SignListener by lazy { SignListener.of(callBack) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignBaseHolder {
        return when (viewType) {
            TYPE_ALREADY -> {
                SignAlreadyHolder(context, parent, this)
            }

            TYPE_MAKE_UP -> {
                SignMakeUpHolder(context, parent, this)
            }

            TYPE_BIG_REWARD -> {
                SignBigRewardHolder(context, parent, this)
            }

            else -> {
                SignHolder(context, parent, this)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    /** The sign-in callbacks, with a tap on a single reward (handled like the full-sign reward). */
    interface SignListener : Callback {
        /**
         * By default, a single-reward tap is handled as a full-sign reward tap.
         */
        fun onRewardClick(view: View, reward: WelfareFullSignRewardInfoVo) = onFullSignClick(view, reward)

        companion object {
            /** The callback as a SignListener. */
            fun of(callback: Callback): SignListener =
                callback as? SignListener ?: object : SignListener, Callback by callback {}
        }
    }

    interface Callback {
        /**
         * 补签
         */
        fun onMakeUpClick()

        /**
         * 奖励列表
         */
        fun onRewardListClick(
            view: View,
            rewards: ArrayList<WelfareSignRewardInfoVo>?
        ): Boolean

        /**
         * 整签奖励
         */
        fun onFullSignClick(view: View, reward: WelfareFullSignRewardInfoVo)
    }
}
