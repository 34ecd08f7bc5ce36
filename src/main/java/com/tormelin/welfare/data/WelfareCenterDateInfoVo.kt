/*
 * One calendar day of the welfare sign-in: its date, status, day label, today and special-day
 * flags read from the JSON names IsToday and IsSpecialReward, and the day's rewards.
 */
package com.tormelin.welfare.data

import com.alibaba.fastjson.annotation.JSONField
import java.util.Objects

class WelfareCenterDateInfoVo {
    var date: String? = null

    var stat: Int = 0

    var days: String? = null

    @JSONField(name = "IsToday")
    var isToday: Boolean = false  // 是否是当天

    @JSONField(name = "IsSpecialReward")
    var isSpecialReward: Boolean = false  // 是否是特殊日的日历 true=是,false=否

    var rewardList: ArrayList<WelfareSignRewardInfoVo> = ArrayList<WelfareSignRewardInfoVo>()

    /**
     * Hashes every field, including rewardList. equals is not overridden, so equality stays by
     * identity.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            date,
            days,
            stat,
            isToday,
            isSpecialReward,
            rewardList
        )
    }
}
