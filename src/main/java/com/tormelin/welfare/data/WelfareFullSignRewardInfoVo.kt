package com.tormelin.welfare.data

import java.util.Objects

/** The reward for signing in on enough days: progress and what is given. */
class WelfareFullSignRewardInfoVo {
    var currValue: Int = 0
    var needValue: Int = 0
    var hasFinish: Boolean = false
    var hasGet: Boolean = false
    var rewardList: ArrayList<WelfareSignRewardInfoVo> = ArrayList()

    override fun hashCode(): Int = Objects.hash(currValue, needValue, hasFinish, hasGet, rewardList)
}
