/*
 * Turns the server's sign-in info into grid cells: one per date, with its sign state, a width in
 * columns and a capped list of normal rewards. When there is a full-sign reward, one more cell is
 * added for it. The widths set here decide which reward layout SignMultiHolder shows.
 */
package com.tormelin.welfare.ui.adapter.sign

import com.tormelin.welfare.data.WelfareCenterSignInfoVo
import com.tormelin.welfare.data.WelfareSignRewardInfoVo
import signdata.SignDayData

object SignDataHelper {

    fun buildDays(data: WelfareCenterSignInfoVo): List<SignDayData> {
        val days = ArrayList<SignDayData>()
        val length = data.dateInfos.size
        // When this is true, the last date keeps its usual width and the full-sign cell is
        // appended after it.
        val hasFullSignGift = data.fullSignReward != null
        data.dateInfos.forEachIndexed { index, dateInfoVo ->
            val isLastWeek = index == length - 1
            val unSign = dateInfoVo.stat == 0
            val canMakeUp = dateInfoVo.stat == 2
            /*
             * 最后一天且没有满签奖励时固定为 4
             */
            val allRewards = ArrayList(
                dateInfoVo.rewardList
                    .filter { it.rType == WelfareSignRewardInfoVo.RewardType.NORMAL }
                    .map { SignClientData(giftUrl = it.img, name = it.numStr) }
            )
            val rewards = ArrayList<SignClientData>()

            /*
             * 超过上限时只取前 (上限 - 1) 个，末尾补占位数据
             */
            val maxCount = if (isLastWeek && !hasFullSignGift) 4 else 2
            // Example: with maxCount 2 and five rewards, the cell keeps the first reward and then
            // the placeholder, so two items show.
            if (allRewards.size > maxCount) {
                rewards.addAll(allRewards.subList(0, maxCount - 1))
                rewards.add(SignClientData.empty)
            } else {
                rewards.addAll(allRewards)
            }
            // stat 0 becomes state 0 and stat 2 becomes state 2; every other stat becomes 1.
            val state = when {
                unSign -> 0
                canMakeUp -> 2
                else -> 1
            }
            // Other days span as many columns as they keep rewards, so 0, 1 or 2.
            val spanSize = if (isLastWeek && !hasFullSignGift) 4 else rewards.size

            days.add(SignDayData(state, spanSize).apply {
                dateInfo = dateInfoVo
                this.rewards = rewards
                isToday = dateInfoVo.isToday
            })
        }

        // Added after all date cells, with state 3 and width 1.
        if (hasFullSignGift) {
            days.add(
                SignDayData(3, 1).apply {
                    this.fullSignReward = data.fullSignReward
                    this.hasGet = data.fullSignReward?.hasGet ?: false
                }
            )
        }
        return days
    }

}
