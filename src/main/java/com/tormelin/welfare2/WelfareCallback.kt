/*
 * Defines the callbacks a welfare screen's host receives for tab switches, item, banner and link
 * clicks, sign-in rewards, and task or game-task actions.
 */
package com.tormelin.welfare2

import android.view.View
import com.tormelin.welfare.data.BannerDto
import com.tormelin.welfare.data.GameTaskInfoVo
import com.tormelin.welfare.data.TaskVo
import com.tormelin.welfare.data.WelfareFullSignRewardInfoVo
import com.tormelin.welfare.data.WelfareSignGetRewardDataVo
import com.tormelin.welfare.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.ui.adapter.WelfareListItem

interface WelfareCallback {
    fun onTabChanged(view: View, tabKey: String, position: Int, index: Int)
    fun onItemClick(view: View, welfareItem: WelfareItem?)
    fun onAdapterItemClick(view: View, listItem: WelfareListItem?)
    fun onLoaded()
    /**
     * This is the only member with a default empty body, so implementers may leave banner clicks
     * unhandled.
     */
    fun onBannerClick(view: View, bannerDto: BannerDto, isDark: Boolean) {

    }

    fun onLinkClick(view: View, url: String)

    fun onSignRewardsShown(view: View, rewards: ArrayList<WelfareSignRewardInfoVo>?)

    fun onTaskAction(view: View, task: TaskVo)

    fun onGameTaskClick(view: View, task: TaskVo?, gameTask: GameTaskInfoVo)

    fun onFullSignReward(info: WelfareFullSignRewardInfoVo?)

    fun onTaskClaim(task: TaskVo?)

    fun onRewardReceived(data: WelfareSignGetRewardDataVo?)
}
