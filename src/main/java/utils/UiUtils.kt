package utils

import android.content.res.Resources
import android.widget.ImageView
import imageloader.ImageLoader

/** Sizes and images for views. */
object UiUtils {
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** Shows the image at url in view. */
    fun loadImage(view: ImageView, url: String?) {
        ImageLoader.getInstance().pullForImageView(url, view)
    }
}
