package app.welfare

/** Told what happened on a page opened from the welfare screen. */
interface ActionExtras {
    /** The user recharged there. */
    fun onRecharged()

    /** The page was closed. */
    fun onDismissed()
}
