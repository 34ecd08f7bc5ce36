/*
 * Native ad view that inflates a template layout into itself, then wires up the ad's text and
 * media and fills them. The init block picks the layout from the gnt_template_type attribute. When
 * the view is itself inflated from XML, onFinishInflate looks up the ad container and its child
 * views by id. setNativeAd registers those views with the NativeAdView and hands it the ad, and
 * dispose destroys both. The call-to-action view gets a red pill background at inflate and on each
 * style change, unless a subclass overrides setCallActionBg.
 */
package com.google.android.ads.nativetemplates

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.advertise.AdDisposable
import com.tormelin.advertise.StyleChangeListener
import com.tormelin.advertise.admob.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * The horizontal native ad template: the layout named by gnt_template_type (gnt_medium_template_view
 * when unset) is inflated into it, and setNativeAd fills its headline, body and call to action.
 */
open class TemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), StyleChangeListener, AdDisposable {

    var nativeAdView: NativeAdView? = null
        private set

    private var nativeAd: NativeAd? = null
    private var primaryView: TextView? = null
    private var bodyView: TextView? = null
    private var mediaView: MediaView? = null
    private var styles: NativeTemplateStyle? = null

    @JvmField
    protected var callToActionView: TextView? = null

    @JvmField
    protected var background: ImageView? = null

    init {
        // The typed array is recycled in finally, so it is released even if reading the attribute
        // throws.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.TemplateView, 0, 0)
        val templateType = try {
            a.getResourceId(R.styleable.TemplateView_gnt_template_type, R.layout.gnt_medium_template_view)
        } finally {
            a.recycle()
        }
        // Attaching to this makes the template's root a child of this FrameLayout, where
        // onFinishInflate later finds its views.
        LayoutInflater.from(context).inflate(templateType, this)
    }

    /**
     * Rounds to the nearest pixel: 19dp at density 2.75 is 52.25, plus 0.5 gives 52.75, which
     * truncates to 52.
     */
    protected fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    override fun onFinishInflate() {
        super.onFinishInflate()
        nativeAdView = findViewById(R.id.native_ad_view)
        // FOCUS_AFTER_DESCENDANTS lets the children take focus before the ad container does.
        nativeAdView?.descendantFocusability = FOCUS_AFTER_DESCENDANTS
        primaryView = findViewById(R.id.primary)
        bodyView = findViewById(R.id.body)
        background = findViewById(R.id.background)
        callToActionView = findViewById(R.id.cta)
        mediaView = findViewById(R.id.media_view)
        mediaView?.setImageScaleType(ImageView.ScaleType.FIT_XY)
        // Style 1 is applied only when the template has a cta view.
        if (callToActionView != null) {
            setCallActionBg(1)
        }
    }

    open fun setNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        // Without an ad container the ad is still kept for dispose, but nothing is filled.
        val adView = nativeAdView ?: return
        adView.headlineView = primaryView
        adView.bodyView = bodyView
        adView.callToActionView = callToActionView
        adView.mediaView = mediaView
        primaryView?.text = nativeAd.headline
        bodyView?.text = nativeAd.body
        callToActionView?.text = nativeAd.callToAction
        // The ad is handed over only after the asset views are assigned, so the NativeAdView sees
        // them all.
        adView.setNativeAd(nativeAd)
    }

    fun setStyles(styles: NativeTemplateStyle?) {
        this.styles = styles
        // Only mainBackgroundColor is used, and it replaces this view's background. A null style
        // or colour leaves the background unchanged.
        styles?.mainBackgroundColor?.let { setBackground(it) }
        invalidate()
        requestLayout()
    }

    override fun onStyleChange(style: Int) {
        setCallActionBg(style)
    }

    override fun dispose() {
        nativeAdView?.destroy()
        nativeAd?.destroy()
    }

    /** A solid #FFFF2122 pill with 19dp corners, whatever the style. */
    protected open fun setCallActionBg(style: Int) {
        val d = GradientDrawable()
        d.cornerRadius = dpToPx(19.0F).toFloat()
        d.setColor(Color.parseColor("#FFFF2122"))
        callToActionView?.background = d
    }
}
