/*
 * Styles the sign-in card, its button and the signed, unsigned and make-up day groups by pushing
 * colours, image resources and generated drawables from one shared configuration into view-binding
 * objects. Each bind method is called with an already inflated binding and only sets visual
 * properties, so calls can come in any order and be repeated when views are reused. Drawables come
 * from DrawableUtils with corner sizes converted from dp by WelfareManager, and two helpers return
 * or set backgrounds for callers outside the bindings.
 */
package app.welfare

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.tormelin.commonlib.common.ColorUtils
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.databinding.WelfareItemSignBinding
import com.tormelin.welfare.databinding.WelfareSignAlreadyGroupItemBinding
import com.tormelin.welfare.databinding.WelfareSignGroupItemBinding
import com.tormelin.welfare.databinding.WelfareSignMakeUpGroupItemBinding

/**
 * Applies the configured sign-in styles to item views.
 */
object SignStyler {

    /**
     * Read once, when the object is first used; if WelfareManager.config is later pointed at
     * another object, this styler keeps using the first one.
     */
    private val config = WelfareManager.config

    /* ----------------- Sign-in item ----------------- */
    /** Update sign item style */
    fun bindSignItem(layoutBind: WelfareItemSignBinding) {
        // With no gradient configured, the root keeps whatever background its layout already gives
        // it.
        if (config.buttonGradient.isNotEmpty()) {
            //sign container
            layoutBind.root.background = DrawableUtils.createGradientDrawable(
                layoutBind.root.context,
                config.buttonGradient, GradientDrawable.Orientation.TL_BR
            ).apply {
                // The radius is set on the drawable after creation, so it overrides any corner
                // setting made by createGradientDrawable.
                cornerRadius = WelfareManager.dpToPx(13f).toFloat()
            }

        }

        //sign btn layout
        layoutBind.btnGroup.background = DrawableUtils.createStateDrawable(
            DrawableUtils.createRoundDrawable(
                layoutBind.btnGroup.context,
                config.disabledColor,
                WelfareManager.dpToPx(22f)
            ),
            DrawableUtils.createRoundDrawable(layoutBind.btnGroup.context, 0, WelfareManager.dpToPx(22f)).apply {
                // The colour 0 passed above is replaced here by the configured gradient, drawn
                // from top to bottom.
                colors = config.gradientColors
                orientation = GradientDrawable.Orientation.TOP_BOTTOM
            }
        )


        //sign btn text
        layoutBind.signBtn.setTextColor(
            ColorUtils.getStateColors(
                config.placeholderColor, config.bannerTextColor
            )
        )
        layoutBind.titleTv.setTextColor(config.closeColor)
        layoutBind.subTitleTv.setTextColor(config.overlayColor)
        layoutBind.btnHighLight.setImageResource(config.highlightBtnRes)
    }

    /* ----------------- Sign-in group ----------------- */
    /** Update sign group style */
    fun bindSignGroupItem(layoutBind: WelfareSignGroupItemBinding) {
        layoutBind.titleTv.setTextColor(config.dividerColor)

        listOf(
            layoutBind.num1Group.num1Tv,
            layoutBind.num2Group.num21Tv,
            layoutBind.num2Group.num22Tv,
        ).forEach {
            it.setTextColor(config.cardTextColor)
        }

        listOf(
            layoutBind.num1Group.num1Tv,
            layoutBind.num2Group.num21Tv,
            layoutBind.num2Group.num22Tv,
        ).forEach {
            it.setTextColor(config.cardTextColor)
        }

        // The add flags on the day groups share one border colour, separate from the colour of the
        // day numbers.
        listOf(
            layoutBind.num2Group.addFlag,
            layoutBind.num4Group.addFlag1,
            layoutBind.num4Group.addFlag2,
            layoutBind.num4Group.addFlag3
        ).forEach {
            it.setTextColor(config.cardBorderColor)
        }
    }

    /* ----------------- Already signed group ----------------- */
    /** Update already signed group style */
    fun bindAlreadyGroupItem(layoutBind: WelfareSignAlreadyGroupItemBinding) {
        layoutBind.titleTv.setTextColor(config.accentColor)

        layoutBind.completeImg.setImageResource(config.signedIconRes)
        val init = config.progressColor

        listOf(
            layoutBind.num1Group.num1Tv,
            layoutBind.num2Group.num21Tv,
            layoutBind.num2Group.num22Tv,
        ).forEach {
            it.setTextColor(init)
        }

        // Only the alpha of the day icons changes, so signed days show their usual images dimmed
        // or brightened by the configured ratio.
        listOf(
            layoutBind.num1Group.num1Icon,
            layoutBind.num2Group.num21Icon,
            layoutBind.num2Group.num22Icon,
            layoutBind.num4Group.num41Icon,
            layoutBind.num4Group.num42Icon,
            layoutBind.num4Group.num43Icon,
            layoutBind.num4Group.num44Icon
        ).forEach {
            it.alpha = config.progressRatio
        }
    }

    /** Update sign make-up group style */
    fun bindMakeUpGroupItem(layoutBind: WelfareSignMakeUpGroupItemBinding) {
        layoutBind.root.background =
            DrawableUtils.createRoundDrawable(
                layoutBind.root.context,
                config.signButtonTextColor, WelfareManager.dpToPx(8f)
            ).apply {
                // The ratio is scaled to the 0–255 alpha range and truncated, so 0.5 gives 127.
                alpha = (255 * config.borderRatio).toInt()
            }

        layoutBind.makeUpFlag.background =
            DrawableUtils.createRoundDrawable(
                layoutBind.makeUpFlag.context,
                config.signButtonColor,
                WelfareManager.dpToPx(0f)
            ).apply {
                // rounded top-right and bottom-left corners only
                val radius = WelfareManager.dpToPx(8f).toFloat()
                // GradientDrawable reads radii as x,y pairs for top-left, top-right, bottom-right,
                // bottom-left, so entries 2–3 and 6–7 round the two chosen corners.
                cornerRadii = floatArrayOf(0f, 0f, radius, radius, 0f, 0f, radius, radius)
            }

        layoutBind.makeUpImg.setImageResource(config.makeUpFlagRes)
        layoutBind.titleTv.setTextColor(config.titleTextColor)
        layoutBind.makeUpBtn.setTextColor(config.subtitleColor)
        layoutBind.num2Group.addFlag.setTextColor(config.titleShadowColor)
    }

    /**
     * Sets a gradient background picked from the configured colour sets,
     * cycling through them by [position].
     */
    fun setRotatingBackground(view: View, position: Int) {
        val pairs = config.gradientPairs
        // With no colour pairs configured, the view's background is left unchanged.
        if (!pairs.isNullOrEmpty()) {
            // The modulo wraps the position over the pairs, so position 5 with 3 pairs picks index
            // 2.
            val pairIndex = (position % pairs.size)
            view.background = DrawableUtils.createGradientDrawable(
                view.context,
                pairs[pairIndex], GradientDrawable.Orientation.TL_BR
            )
        }
    }


    /**
     * A new drawable is built on each call, so callers can change it without affecting other
     * views.
     */
    fun createBackground(context: Context): Drawable {
        return DrawableUtils.createRoundDrawable(
            context,
            config.textColor, WelfareManager.dpToPx(8f)
        ).apply {
            // The dim ratio becomes alpha the same way, so 0.3 gives 76.
            alpha = (255 * config.dimRatio).toInt()
        }
    }
}
