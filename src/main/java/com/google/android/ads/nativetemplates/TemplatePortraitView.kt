/*
 * Hosts a portrait native ad template inside this frame. Construction reads the template layout
 * from the gnt_template_type attribute and inflates it, onFinishInflate then finds the ad view and
 * asset views, and setNativeAd fills those views and binds the ad. The call-to-action background
 * is drawn by setCallActionBg, which subclasses override and which onStyleChange calls again.
 * dispose releases the ad view and the ad.
 */
package com.google.android.ads.nativetemplates

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.advertise.AdDisposable
import com.tormelin.advertise.StyleChangeListener
import com.tormelin.advertise.admob.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

open class TemplatePortraitView :
    FrameLayout,
    StyleChangeListener,
    AdDisposable {

    /**
     * Unlike the other constructors, this one does not call initView, so no template layout is
     * inflated.
     */
    constructor(context: Context?) : super(context!!)

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    companion object {
        private const val MEDIUM_TEMPLATE = "medium_template"
        private const val SMALL_TEMPLATE = "small_template"
    }

    /** You must call this method to release resources when you are done with the native ad view. */
    override fun dispose() {
        // Both are nullable, so disposing before a view or ad is set skips that part.
        nativeAdView?.destroy()
        nativeAd?.destroy()
    }

    // Native ad view
    /** Returns the native ad view. */
    var nativeAdView: NativeAdView? = null
        private set

    // Native ad
    private var nativeAd: NativeAd? = null

    /**
     * Layout resource id of the template to inflate; stays 0 until initView reads it.
     */
    private var templateType = 0

    private var primaryView: TextView? = null
    /**
     * Protected fields so subclasses can restyle the button and the background image.
     */
    @JvmField
    protected var callToActionView: TextView? = null
    @JvmField
    protected var background: ImageView? = null
    private var bodyView: TextView? = null
    private var mediaView: MediaView? = null

    // Native template style
    private var styles: NativeTemplateStyle? = null

    /**
     * Rounds to the nearest pixel: at density 2.75, 19dp gives 52.25 + 0.5 = 52.75, truncated to
     * 52.
     */
    protected fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * True only when store text is non-empty and advertiser text is empty or null.
     */
    private fun adHasOnlyStore(ad: NativeAd): Boolean {
        val store = ad.store
        val advertising = ad.advertiser
        return !TextUtils.isEmpty(
            store
        ) && TextUtils.isEmpty(advertising)
    }

    private fun applyStyles() {
        // Reflow the layout so the template renders correctly with the new styles.
        invalidate()
        requestLayout()
    }

    private fun initView(
        context: Context,
        attrs: AttributeSet?,
    ) {
        // Falls back to gnt_portrait_template_view when the attribute is absent.
        context.theme
            .obtainStyledAttributes(
                attrs,
                R.styleable.TemplateView,
                0,
                0,
            ).apply {
                try {
                    // this accesses the AttributeSet
                    templateType =
                        getResourceId(
                            R.styleable.TemplateView_gnt_template_type,
                            R.layout.gnt_portrait_template_view,
                        )
                } finally {
                    // make sure the TypedArray gets recycled
                    // to avoid memory leaks
                    recycle()
                }
            }

        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            templateType,
            this,
        )
    }

    /**
     * Call this method (once a native ad has been loaded) to set the native ad corresponding to this
     * template layout.
     */
    open fun setNativeAd(nativeAd: NativeAd) {
        // Every view below is dereferenced with !!, so this must run after onFinishInflate has
        // found them, or it throws.
        this.nativeAd = nativeAd

        // Set the appropriate ad assets on the template layout views.

        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        val headline = nativeAd.headline
        val body = nativeAd.body
        val cta = nativeAd.callToAction
        val starRating = nativeAd.starRating

        // Asset views are registered before setNativeAd is called on the ad view, so the ad view
        // knows which views the ad binds to when it is attached.
        nativeAdView!!.callToActionView = callToActionView
        nativeAdView!!.headlineView = primaryView
        nativeAdView!!.mediaView = mediaView

        primaryView!!.text = headline
        callToActionView!!.text = cta

        bodyView!!.text = body
        nativeAdView!!.bodyView = bodyView

        // Assign native ad object to the native view.
        nativeAdView!!.setNativeAd(nativeAd)
    }

    fun setPrimaryLeftIcon(leftIcon: Drawable) {
        // An ImageSpan sizes itself from the drawable's bounds, so empty bounds are replaced with
        // the intrinsic size.
        if (leftIcon.bounds == null ||
            leftIcon.bounds.height() <= 0 ||
            leftIcon.bounds.width() <= 0
        ) {
            leftIcon.setBounds(0, 0, leftIcon.intrinsicWidth, leftIcon.intrinsicHeight)
        }
        // Works on the current headline text, so call it after setNativeAd; each call prepends
        // another placeholder.
        val newdesc = primaryView!!.text.toString()
        val builder =
            SpannableString(
                "<left_img> $newdesc",
            )
        // The span covers indices 0 to 10, exactly the 10 characters of "<left_img>", so for
        // headline "Sale" the text shows the icon, a space, then "Sale".
        builder.setSpan(ImageSpan(leftIcon, ImageSpan.ALIGN_BASELINE), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        primaryView!!.text = builder
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs after this view is itself inflated from XML, by which time initView has inflated
        // the template children these lookups need.
        nativeAdView = findViewById<View>(R.id.native_ad_view) as NativeAdView
        nativeAdView!!.descendantFocusability = FOCUS_AFTER_DESCENDANTS
        primaryView = findViewById<View>(R.id.primary) as TextView
        background = findViewById<View>(R.id.background) as ImageView?
        bodyView = findViewById<View>(R.id.body) as TextView
        callToActionView = findViewById<View>(R.id.cta) as TextView?
        mediaView = findViewById<View>(R.id.media_view) as MediaView
        mediaView!!.setImageScaleType(ImageView.ScaleType.FIT_XY)
        // Applies the default button background as soon as the button exists.
        setCallActionBg(1)
    }

    /**
     * Customize the native template with the provided styles.
     *
     * @param styles a [NativeTemplateStyle] object representing the style properties that you
     * wish to apply.
     */
    fun setStyles(styles: NativeTemplateStyle?) {
        this.styles = styles
        applyStyles()
    }

    override fun onStyleChange(style: Int) {
        setCallActionBg(style)
    }

    /**
     * Base version ignores style and fills a 19dp-radius rounded shape with a fixed red;
     * callToActionView must already be found.
     */
    protected open fun setCallActionBg(style: Int) {
        val d = GradientDrawable()
        d.setCornerRadius(dpToPx(19.0F).toFloat())
        val color = Color.parseColor("#FFFF2122")

        d.setColor(color)
        callToActionView!!.background = d
    }
}
