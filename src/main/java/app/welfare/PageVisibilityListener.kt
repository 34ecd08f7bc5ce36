package app.welfare

/** A page inside a pager that is told when the user sees it. */
interface PageVisibilityListener {
    /** Number of items the page keeps ready, 0 while unknown. */
    fun getCachedCount(): Int

    fun onUserVisibilityChanged(isVisibleToUser: Boolean)

    fun onPageShown()

    fun onPageHidden()
}
