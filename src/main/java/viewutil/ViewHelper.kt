/*
 * Null-tolerant view helpers for visibility, text, top margin and pixel text size; with a null
 * view each call does nothing or returns false.
 */
package viewutil

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** View state helpers. */
object ViewHelper {
    /** VISIBLE when visible, else GONE. */
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    /** Shows text, or hides the view when there is none. */
    fun setTextOrGone(view: TextView?, text: CharSequence?) {
        if (view == null) return
        view.text = text
        // The text is set first, and both null and empty text then hide the view.
        setVisible(view, !text.isNullOrEmpty())
    }

    fun setTopMargin(view: View?, margin: Int) {
        // Views whose layout params carry no margins are left alone; the params are assigned back
        // so that the view lays out again.
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = margin
        view.layoutParams = params
    }

    fun setTextSizePx(view: TextView?, size: Int) {
        view?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }
}
