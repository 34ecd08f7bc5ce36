/*
 * Portrait template variant that keeps the solid red button, adds a light gray rounded backdrop,
 * and marks the headline with a flag icon once an ad is set.
 */
package com.google.android.ads.nativetemplates

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import com.tormelin.advertise.admob.R
import com.google.android.gms.ads.nativead.NativeAd

class TemplatePortraitViewC2 : TemplatePortraitView {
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

    override fun setCallActionBg(style: Int) {
        super.setCallActionBg(style)

        val d = GradientDrawable()

        d.setCornerRadius(dpToPx(19.0F).toFloat())
        val color = Color.parseColor("#FFFF2122")

        d.setColor(color)
        callToActionView!!.background = d

        val b = GradientDrawable()
        val bgColor = Color.parseColor("#E7E7E7")

        b.setColor(bgColor)
        b.setCornerRadius(dpToPx(7.0F).toFloat())
        // background is non-null only if the template layout has an ImageView with id background;
        // otherwise this throws.
        background!!.setImageDrawable(b)
    }

    override fun setNativeAd(nativeAd: NativeAd) {
        super.setNativeAd(nativeAd)
        // Runs after the base class has written the headline, since setPrimaryLeftIcon prefixes
        // the current headline text.
        val icon = resources.getDrawable(R.drawable.shelf_ad_flag)
        setPrimaryLeftIcon(icon)
    }
}
