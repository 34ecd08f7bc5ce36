/*
 * Builds the left-to-right gradient used behind a call-to-action button. Both end colors come from
 * optional app color resources, looked up by name for day or night mode, and each missing one
 * falls back to a fixed red.
 */
package com.google.android.ads.nativetemplates

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

object StyleHelper {
    @JvmStatic
    @JvmOverloads
    fun createButtonBg(
        context: Context,
        isDayMode: Boolean = true,
    ): GradientDrawable {
        val defaultColor = Color.parseColor("#FFFF2122")
        var color = defaultColor
        var gradientColor: Int
        // getIdentifier returns 0 when no such color resource exists, so the left color keeps the
        // default.
        var lightColor: Int =
            context.resources.getIdentifier(if (isDayMode) "bg_btn_left" else "bg_btn_left_night", "color", context.packageName)
        if (lightColor > 0) {
            lightColor = context.resources.getColor(lightColor)
            color = lightColor
        }

        gradientColor =
            context.resources.getIdentifier(if (isDayMode) "bg_btn_right" else "bg_btn_right_night", "color", context.packageName)
        if (gradientColor > 0) {
            gradientColor = context.resources.getColor(gradientColor)
            lightColor = gradientColor
        } else {
            lightColor = defaultColor
        }

        val d = GradientDrawable()
        d.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        d.setGradientCenter(0.5f, 0.5f)
        // For example, if only the left resource exists, the gradient runs from that color to the
        // default red.
        d.colors = intArrayOf(color, lightColor)
        return d
    }
}
