/*
 * Holds one mutable set of screen styling values: colour ints parsed from hex strings, drawable
 * resource ids, a few float ratios and scales, and two-colour gradients stored as IntArrays. Every
 * value is a public var, so a caller builds an instance, overwrites what it needs and hands it on;
 * WelfareManager keeps one instance as its config. The fields after the block comment are seeded
 * from earlier fields once, during construction, while the functions at the end read their source
 * field on every call.
 */
package app.welfare

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.toColorInt
import com.tormelin.welfare.R
import java.util.ArrayList

class SignTheme {
    /**
     * toColorInt parses the string as Color.parseColor does and throws IllegalArgumentException on
     * a malformed value; since every default here is parsed in the constructor, one bad literal
     * makes constructing SignTheme itself fail.
     */
    @ColorInt var pageBackground: Int = "#fbfbfb".toColorInt()
    /**
     * Three pairs by default, each an IntArray of two colours; the list and its arrays are mutable
     * and handed out by reference, so changes made through any reader affect this instance.
     */
    var gradientPairs: ArrayList<IntArray> = arrayListOf(
        intArrayOf("#ffeabb".toColorInt(), "#ffe2a8".toColorInt()),
        intArrayOf("#eae9ff".toColorInt(), "#d9d9ff".toColorInt()),
        intArrayOf("#fee0db".toColorInt(), "#ffcec5".toColorInt())
    )
    var buttonGradient: IntArray = intArrayOf("#ff986b".toColorInt(), "#ff7288".toColorInt())
    /** Top-to-bottom fill of the sign-in button. */
    var gradientColors: IntArray = intArrayOf("#ff986b".toColorInt(), "#ff7288".toColorInt())
    @ColorInt var textColor: Int = Color.WHITE
    var dimRatio: Float = 0.2f
    @ColorInt
    var accentColor: Int = "#ef7a43".toColorInt()
    var progressRatio: Float = 0.57f
    @ColorInt
    var progressColor: Int = "#ef7a43".toColorInt()
    @DrawableRes var signedIconRes: Int = R.drawable.welfare_sign_already_icon
    @DrawableRes var makeUpFlagRes: Int = R.drawable.welfare_sign_make_up_flag
    @ColorInt
    var signButtonColor: Int= Color.WHITE
    @ColorInt
    var signButtonTextColor: Int = Color.WHITE
    var borderRatio: Float = 0.5F
    @ColorInt var titleTextColor: Int = "#905107".toColorInt()
    var titleScale: Float = 1f
    @ColorInt var subtitleColor: Int = "#905107".toColorInt()
    /**
     * Eight-digit strings are read as AARRGGBB, so the leading 99 is the alpha byte (153 of 255)
     * in front of the same RGB as titleTextColor.
     */
    @ColorInt var titleShadowColor: Int = "#99905107".toColorInt()
    @ColorInt var contentBgColor: Int = "#fff4dd".toColorInt()
    var contentScale: Float = 1f
    @ColorInt var dividerColor: Int = "#cc927d".toColorInt()
    @ColorInt var cardTextColor: Int = "#a22e0c".toColorInt()
    @ColorInt var cardBorderColor: Int = "#D8AE8C".toColorInt()
    @ColorInt var errorColor: Int = Color.RED
    @ColorInt var highlightColor: Int = Color.WHITE
    @ColorInt var hintColor: Int = "#ae6e32".toColorInt()
    @ColorInt var secondaryTextColor: Int = "#ae6e32".toColorInt()
    @ColorInt var rewardColor: Int = "#ef7a43".toColorInt()
    @ColorInt var rewardTextColor: Int = "#ef7943".toColorInt()
    /**
     * bigRewardBgColors returns this array itself, not a copy, so writing into the returned array
     * changes the theme for everyone holding this instance.
     */
    var rewardGradient: IntArray = intArrayOf("#ffe26d".toColorInt(), "#fff1ab".toColorInt())
    @ColorInt var maskColor: Int = "#33ffffff".toColorInt()
    @ColorInt var closeColor: Int = Color.WHITE
    @ColorInt var overlayColor: Int = "#80ffffff".toColorInt()
    @DrawableRes var closeIconRes: Int = R.drawable.welfare_sign_make_up_arrow_icon
    @ColorInt var tipGradient: IntArray = intArrayOf("#ffffff".toColorInt(), "#ffe5e5".toColorInt())
    @ColorInt var bannerTextColor: Int = "#931a3f".toColorInt()
    @ColorInt var disabledColor: Int = "#ededed".toColorInt()
    @ColorInt var placeholderColor: Int = "#999999".toColorInt()
    @DrawableRes var highlightBtnRes: Int = R.drawable.welfare_sign_btn_high_light
    @DrawableRes var smallBoxRes: Int = R.drawable.welfare_sign_item_small_box
    @DrawableRes var bigBoxRes: Int = R.drawable.welfare_sign_big_reward_box
    @ColorInt var signGradient: IntArray = intArrayOf("#fe5c73".toColorInt(), "#ff7d58".toColorInt())
    @ColorInt var cornerColor: Int = "#FFBDAD".toColorInt()
    @ColorInt var iconTintColor: Int = Color.WHITE
    @ColorInt var pageBgColor: Int = "#f5f5f5".toColorInt()
    /**
     * Android never assigns 0 as a resource id, so this default means no drawable until a caller
     * sets one.
     */
    @DrawableRes var themeDrawableRes: Int = 0
    @ColorInt var primaryBtnColor: Int = "#fe5c73".toColorInt()
    @DrawableRes var dialogTopBgRes: Int = R.drawable.welfare_sign_dialog_top_bg
    @ColorInt var dialogTitleColor: Int = "#CB7676".toColorInt()
    @ColorInt var dialogBtnColor: Int = "#fe5c73".toColorInt()
    @ColorInt var alertColor: Int = "#ff2122".toColorInt()
    @ColorInt var alertTextColor: Int = "#ff2122".toColorInt()
    @DrawableRes var giftBgRes: Int = R.drawable.sing_coin_pack_gift_bg_img
    @ColorInt var giftCardColor: Int = "#fff6f6".toColorInt()
    @ColorInt var giftBorderColor: Int = "#fee2e2".toColorInt()
    @ColorInt var giftAccentColor: Int = "#ff2122".toColorInt()
    @ColorInt var giftDarkColor: Int = "#7e2020".toColorInt()
    @DrawableRes var floatIconRes: Int = R.drawable.welfare_left_float_icon
    @ColorInt var floatBgColor: Int = "#f2ffffff".toColorInt()
    @ColorInt var floatShadowColor: Int = "#99ff2122".toColorInt()
    @ColorInt var floatTextColor: Int = "#ff2122".toColorInt()
    @ColorInt var floatIconTint: Int = "#f2ffffff".toColorInt()
    @ColorInt var tipShadowColor: Int = "#99ff943b".toColorInt()
    @ColorInt var tipColor: Int = "#ff943b".toColorInt()
    @ColorInt var tipBgColor: Int = "#f2ffffff".toColorInt()
    @ColorInt var tipBorderColor: Int = "#99ff2122".toColorInt()
    @ColorInt var buttonColor: Int = "#fe5c73".toColorInt()
    @ColorInt var buttonEdgeColor: Int = "#ff943b".toColorInt()
    @ColorInt var dangerColor: Int = "#d22a2a".toColorInt()
    @ColorInt var grayTextColor: Int = "#908B88".toColorInt()
    @ColorInt var infoBgColor: Int = "#fffcf1".toColorInt()
    @ColorInt var pinkTextColor: Int = "#fd677e".toColorInt()
    @ColorInt var bottomBgColor: Int = Color.WHITE
    @ColorInt var ruleTextColor: Int = "#ff2122".toColorInt()
    @ColorInt var ruleColor: Int = "#fe5c73".toColorInt()
    @ColorInt var ruleAccentColor: Int = "#ff2122".toColorInt()
    @ColorInt var ruleHighlightColor: Int = "#ffa551".toColorInt()
    @ColorInt var ruleShadowColor: Int = "#59ffffff".toColorInt()
    @ColorInt var ruleDotColor: Int = "#ff2122".toColorInt()
    @ColorInt var ruleBgColor: Int = "#ffebeb".toColorInt()
    @ColorInt var dayTextColor: Int = Color.WHITE
    @ColorInt var dayColor: Int = "#fea865".toColorInt()
    @ColorInt var dayAccentColor: Int = "#ff2122".toColorInt()

    /* Colours of the page, the sign-in cells and the game tasks, taken from the values above. */
    @ColorInt var redPointColor: Int = alertColor
    /**
     * Kotlin runs these initializers in declaration order while the object is built, so each
     * copies its source value at that moment: setting buttonColor afterwards leaves
     * gamePlayBgColor and gameActionBgColor at the old colour, and each of these fields must be
     * assigned on its own.
     */
    @ColorInt var gamePlayBgColor: Int = buttonColor
    @ColorInt var gamePlayDoneBgColor: Int = disabledColor
    @ColorInt var gameActionBgColor: Int = buttonColor
    @ColorInt var gameActionTextColor: Int = textColor
    @ColorInt var gameActionDoneBgColor: Int = disabledColor
    @ColorInt var gameActionDoneTextColor: Int = placeholderColor
    @ColorInt var completedBorderColor: Int = cardBorderColor

    /**
     * All three return primaryBtnColor as read at call time, so unlike the seeded fields above
     * they follow later changes to it.
     */
    fun themeColor(): Int = primaryBtnColor
    fun getThemeColor(): Int = primaryBtnColor
    fun getMainColor(): Int = primaryBtnColor
    fun pageBackgroundColor(): Int = pageBackground
    fun listBackgroundColor(): Int = pageBgColor
    /**
     * Reads contentBgColor at call time; the matching alpha below is a fixed 1f with no field
     * behind it, so it cannot be changed per instance.
     */
    fun signItemBgColor(): Int = contentBgColor
    /** Opacity (0..1) of the sign-in cell background. */
    fun signItemBgAlpha(): Float = 1f
    fun signTodayStrokeColor(): Int = accentColor
    fun signTodayBgColor(): Int = infoBgColor
    fun bigRewardBgColors(): IntArray = rewardGradient
    /**
     * The done-state getters read the shared disabledColor and placeholderColor, so changing
     * either of those also restyles finished big rewards.
     */
    fun bigRewardDoneBgColor(): Int = disabledColor
    fun bigRewardIcon(): Int = bigBoxRes
    fun bigRewardTitleColor(): Int = titleTextColor
    fun bigRewardProgressColor(): Int = rewardTextColor
    fun bigRewardDoneTitleColor(): Int = placeholderColor
    fun bigRewardDoneProgressColor(): Int = placeholderColor
    /** The gift icon shown before the reward's own image is known. */
    fun defaultGiftIcon(): Int = R.drawable.welfare_user_gift_icon
    /** The placeholder of book covers. */
    fun getImageConfig(): Int = R.drawable.default_book_cover
}
