package viewutils

import android.view.View

/** Shows and hides views. */
object ViewVisibilityUtils {
    /** VISIBLE when visible, else GONE. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setVisibility(view: View?, visible: Boolean) = setVisible(view, visible)

    /** GONE when gone, else VISIBLE. */
    @JvmStatic
    fun setGone(view: View?, gone: Boolean) = setVisible(view, !gone)
}
