/*
 * TemplateView variant whose call-to-action button is a rounded left-to-right gradient chosen by
 * style.
 */
package com.google.android.ads.nativetemplates

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

class TemplateViewC1 : TemplateView {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    override fun setCallActionBg(style: Int) {
        // Style 1 selects the day-mode color resources and any other value the night-mode ones;
        // the base implementation is not called.
        val d = StyleHelper.createButtonBg(this.context, style == 1)
        d.setCornerRadius(dpToPx(19.0F).toFloat())
        d.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
        callToActionView!!.background = d
    }
}
