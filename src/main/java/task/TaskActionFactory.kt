package task

import callback.WelfareLinkInfo
import com.tormelin.welfare.data.TaskResultWrapper

/** Makes the action of a task result's reward popup. */
object TaskActionFactory {
    /**
     * The popup's link as a browse task: opening it and staying browsingSeconds counts for the
     * task. Null without a popup.
     */
    fun create(result: TaskResultWrapper?): WelfareLinkInfo? {
        val popup = result?.data?.rewardPopup ?: return null
        return WelfareLinkInfo(popup.adHref).apply {
            action = popup.adHref
            taskId = result.taskId
            taskType = result.taskType
            thresholdMillis = popup.browsingSeconds * 1000L
        }
    }
}
