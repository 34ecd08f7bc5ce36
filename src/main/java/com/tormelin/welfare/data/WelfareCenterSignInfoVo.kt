/*
 * Sign-in section data: titles, re-sign and signed-today flags, the day list, full-sign reward,
 * button info, popup reward data, sign and task ids, auto check-in rewards and a sensors data
 * string. btnInfo, taskId and taskType are exposed as plain JVM fields.
 */
package com.tormelin.welfare.data

import java.util.ArrayList
import java.util.Objects

// 签到信息
class WelfareCenterSignInfoVo {
    var title: String? = null // 标题
    var subTitle: String? = null // 副标题
    var hasReSign: Boolean = false // 是否允许补签
    var hasSignToday: Boolean = false
    var dateInfos: ArrayList<WelfareCenterDateInfoVo> = ArrayList()  // 日期状态列表
    var fullSignReward: WelfareFullSignRewardInfoVo? = null
    @JvmField
    var btnInfo: WelfareCenterBtnInfoVo? = null

    var signGetReward: WelfareSignGetRewardDataVo? = null
    var signId: Int = 0
    @JvmField
    var taskId: Int = 0
    @JvmField
    var taskType: Int = 0

    var autoCheckInRewardList: ArrayList<WelfareSignRewardInfoVo>? = null

    var sensorsData: String? = null

    /**
     * Leaves out autoCheckInRewardList and sensorsData, so changes to those fields leave the hash
     * unchanged.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            title,
            subTitle,
            hasReSign,
            hasSignToday,
            dateInfos,
            fullSignReward,
            btnInfo,
            signGetReward,
            signId,
            taskId,
            taskType
        )
    }
}
