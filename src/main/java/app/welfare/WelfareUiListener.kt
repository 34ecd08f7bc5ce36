package app.welfare

/** The host app's side of the welfare screen. */
interface WelfareUiListener {
    fun notifyEvent(code: Int)

    fun showMessage(message: String)

    /** Whether the action of scene may go on after count attempts. */
    fun canProceed(count: Int, scene: Int): Boolean
}
