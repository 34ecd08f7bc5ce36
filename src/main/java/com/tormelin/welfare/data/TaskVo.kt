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
    /** The line under the title, with the reward amounts to highlight. */
    var subhead: String? = null
    var icon: String? = null
    var btnText: String? = null
    var btnNdaction: String? = null
    var rewardNumStr: String? = null
    /** Seconds until the task can be done again; setting it also sets countDownEndTime. */
    var countDown: Int = 0
        set(value) {
            field = value
            countDownEndTime = value * 1000L + System.currentTimeMillis()
        }
    /** When the countdown ends, in epoch milliseconds (not sent by the server). */
    @Transient
    var countDownEndTime: Long = 0L
    var taskProgress: Int = 0
    var taskConditionValue: Int = 0
    var ladderTaskProgress: ArrayList<LadderTaskProgressVo>? = null
    var rewards: ArrayList<TaskRewardVo>? = null
    /** Image URL of the task's corner mark. */
    var cornerMark: String? = null
    var books: ArrayList<BookInfoViewDto>? = null
    var gameTasks: ArrayList<GameTaskInfoVo>? = null
    var sensorsData: String? = null
    /** How long the linked page must be browsed for a browse task to count. */
    var browsingSeconds: Int = 0

    /** The countdown is over: the task can be done now. */
    fun clearCountDown() {
        countDown = 0
        countDownEndTime = 0L
    }

    override fun hashCode(): Int =
        Objects.hash(taskId, taskType, taskStatus, taskStyleType, title, subTitle, btnText, countDown, taskProgress)
}
