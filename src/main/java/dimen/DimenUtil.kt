package dimen

import android.content.res.Resources

/** dp to pixels on the device's screen. */
object DimenUtil {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
