/*
 * Builds a two-colour, left-to-right gradient drawable for buttons. Each end colour is looked up
 * by resource name at runtime, using the night variant when isLight is false, and falls back to a
 * fixed default colour when the app has no colour resource with that name.
 */
package app.ui.drawable

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

object ButtonBackgrounds {
    /**
     * 创建默认的按钮背景Drawable
     * @param context 上下文用于获取资源
     * @return 配置好的GradientDrawable对象
     */
    @JvmStatic
    fun createDefaultBackground(context: Context): GradientDrawable {
        // Gets the light variant, because isLight defaults to true.
        return createButtonBackground(context)
    }

    /**
     * 创建自定义按钮背景Drawable
     * @param context 上下文用于获取资源
     * @param isLight 是否为亮色主题
     * @return 配置好的GradientDrawable对象
     */
    @JvmStatic
    fun createButtonBackground(
        context: Context,
        isLight: Boolean = true
    ): GradientDrawable {
        // 默认颜色值
        val defaultColor = Color.parseColor("#FFFF2122")

        // 获取左侧颜色
        val leftColorResName = if (isLight) "bg_btn_left" else "bg_btn_left_night"
        // getIdentifier returns 0 when the package has no colour resource with this name, which
        // the check below treats as missing.
        val leftColorId = context.resources.getIdentifier(
            leftColorResName,
            "color",
            context.packageName
        )
        val leftColor = if (leftColorId > 0) {
            context.resources.getColor(leftColorId)
        } else {
            defaultColor
        }

        // 获取右侧颜色
        val rightColorResName = if (isLight) "bg_btn_right" else "bg_btn_right_night"
        val rightColorId = context.resources.getIdentifier(
            rightColorResName,
            "color",
            context.packageName
        )
        val rightColor = if (rightColorId > 0) {
            context.resources.getColor(rightColorId)
        } else {
            defaultColor
        }

        // A new drawable is built on every call, so changing one button's background does not
        // affect another's.
        return GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            setGradientCenter(0.5f, 0.5f)
            colors = intArrayOf(leftColor, rightColor)
        }
    }
}
