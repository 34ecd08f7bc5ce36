package com.tormelin.welfare.data

// 包装类
data class TaskResultWrapper(
    val taskId: Int,
    val taskType: Int,
    val data: GetTaskRewardVo,
    val isShowWatchIcon: Boolean
)
