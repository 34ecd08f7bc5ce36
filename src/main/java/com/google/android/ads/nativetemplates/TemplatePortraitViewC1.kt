/*
 * Portrait template whose call-to-action button uses the StyleHelper gradient instead of the base
 * solid fill.
 */
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet

class TemplatePortraitViewC1 : TemplatePortraitView {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    override fun onStyleChange(style: Int) {
        setCallActionBg(style)
    }

    /**
     * The base solid fill is set first and then replaced; createButtonBg gets its day-mode
     * default, so the style argument does not change the colors.
     */
    override fun setCallActionBg(style: Int) {
        super.setCallActionBg(style)
        val d = StyleHelper.createButtonBg(this.context)
        d.setCornerRadius(dpToPx(19.0F).toFloat())
        callToActionView!!.background = d
    }
}
