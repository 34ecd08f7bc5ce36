package com.tormelin.welfare.data

import java.util.Objects

/** A welfare task as the server sends it (modules of page 5300). */
class TaskVo {
    var taskId: Int = 0
    var taskType: Int = 0
    /** 0 not done, 1 done and waiting for the reward, 2 reward taken. */
    var taskStatus: Int = 0
    var taskStyleType: Int = 0
    var title: String? = null
    var subTitle: String? = null
    var icon: String? = null
    var btnText: String? = null
    var btnNdaction: String? = null
    var rewardNumStr: String? = null
    /** Seconds until the task can be done again. */
    var countDown: Int = 0
    var taskProgress: Int = 0
    var taskConditionValue: Int = 0
    var ladderTaskProgress: LadderTaskProgressVo? = null
    var sensorsData: String? = null

    override fun hashCode(): Int =
        Objects.hash(taskId, taskType, taskStatus, taskStyleType, title, subTitle, btnText, countDown, taskProgress)
}
