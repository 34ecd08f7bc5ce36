package app.welfare

import androidx.fragment.app.Fragment

/**
 * Without a fragment that implements the listener, every call does nothing and the count is 0.
 */
class ViewInterfaceProxy(fragment: Fragment) : PageVisibilityListener {

    private var delegate: PageVisibilityListener? = null
    private var cachedCount: Int = -1

    init {
        if (fragment is PageVisibilityListener) {
            delegate = fragment
        }
    }

    /**
     * Returns the delegate's value, cached once it is non-zero.
     */
    override fun getCachedCount(): Int {
        // -1 means nothing cached yet. Zero is never cached, so the delegate is asked again until
        // it reports non-zero.
        if (cachedCount != -1) {
            return cachedCount
        }
        var ret = 0
        // Anything the delegate throws is swallowed and 0 is returned.
        try {
            ret = delegate?.getCachedCount() ?: 0
            if (ret != 0) {
                cachedCount = ret
            }
        } catch (ex: Throwable) {

        }

        return ret
    }

    /**
     * Clear the reference of the delegate
     */
    fun detachDelegate() {
        // A count cached before this is still returned afterwards.
        delegate = null
    }

    /**
     * Forwards the visibility change to the delegate.
     */
    override fun onUserVisibilityChanged(isVisibleToUser: Boolean) {
        delegate?.onUserVisibilityChanged(isVisibleToUser)
    }

    /**
     * Forwards to the delegate.
     * */
    override fun onPageShown() {
        delegate?.onPageShown()
    }

    /**
     * Forwards to the delegate.
     * */
    override fun onPageHidden() {
        delegate?.onPageHidden()
    }

    /** The status bar height the page pads its header with: the cached count of the delegate. */
    fun getStatusBarHeight(): Int = getCachedCount()
}
