package browse

/**
 * A browse task: the action that opens the page, the task it belongs to, and how long (ms) the
 * user must stay there for it to count.
 */
open class BrowseData {
    var action: String? = null
    var taskId: Int = 0
    var taskType: Int = 0
    var thresholdMillis: Long = 0
}
