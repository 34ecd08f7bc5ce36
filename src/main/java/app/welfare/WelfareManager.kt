/*
 * Keeps process-wide state in a singleton: an on/off flag, the current SignTheme and four optional
 * collaborators that the host registers. Each helper forwards to its collaborator when one is set
 * and otherwise falls back: unit conversions use system display metrics, getServerTime gives 0,
 * canProceed allows, getDecoratedText returns its input, and image, banner and data calls return
 * null or do nothing. initialize sets the banner handler and theme together; reset clears the four
 * collaborators but keeps the flag and theme.
 */
package app.welfare

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.annotation.WorkerThread
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.util.ParameterizedTypeImpl
import com.tormelin.welfare.data.BannerDto
import com.tormelin.welfare.data.BaseData
import util.ActivityFinder
import java.lang.reflect.Type
import java.util.HashMap

object WelfareManager {
    private var enabled = false
    /**
     * The JvmName pair renames the property accessors for Java, so the generated getter does not
     * clash with the explicit getConfig() below, which has the same JVM signature.
     */
    @get:JvmName("themeConfig")
    @set:JvmName("setThemeConfig")
    var config: SignTheme = SignTheme()
    private var uiListener: WelfareUiListener? = null
    private var timeProvider: TimeProvider? = null
    private var dimensionConverter: DimensionConverter? = null
    private var cdInterface: BannerActionHandler? = null

    /** 设置开启 */
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun setUiListener(listener: WelfareUiListener?) {
        uiListener = listener
    }

    fun notifyEvent(code: Int) {
        uiListener?.notifyEvent(code)
    }

    fun showMessage(message: String) {
        uiListener?.showMessage(message)
    }

    fun canProceed(
        count: Int,
        scene: Int
    ): Boolean {
        val listener = uiListener
        // With no listener registered, every request is allowed.
        return listener?.canProceed(count, scene) ?: true
    }

    fun setTimeProvider(provider: TimeProvider?) {
        timeProvider = provider
    }

    fun setDimensionConverter(converter: DimensionConverter?) {
        dimensionConverter = converter
    }

    fun spToPx(sp: Float): Int {
        // The fallback uses Resources.getSystem(), that is, the system display metrics rather than
        // the app's, and toInt truncates, so 10.9 px becomes 10.
        return dimensionConverter?.spToPx(sp)
            ?: TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                Resources.getSystem().displayMetrics
            )
                .toInt()
    }

    fun dpToPx(dp: Float): Int {
        // Adding 0.5 before toInt rounds positive results half up: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return dimensionConverter?.dpToPx(dp)
            ?: (dp * Resources.getSystem().displayMetrics.density + 0.5).toInt()
    }

    fun toPixels(value: Float): Int {
        // Without a converter the value is only truncated, so 3.9 becomes 3.
        return dimensionConverter?.toPixels(value) ?: value.toInt()
    }

    // 以设计稿宽度为基准计算值
    fun designWidthToPx(value: Float): Int {
        // 设计稿宽度为360
        if (value == 0F) {
            return value.toInt()
        } else {
            // Scales linearly from a 360-wide design to the current screen width in pixels and
            // rounds: 180 on a 1080-px-wide display gives 180 * 1080 / 360 + 0.5 = 540.
            return (value * Resources.getSystem().displayMetrics.widthPixels / 360 + 0.5F).toInt()
        }
    }

    fun getDimension2(resId: Int, resources: Context): Float {
        // The fallback reads through the given Context's resources; getDimension returns pixels
        // with the resource's unit already applied.
        return dimensionConverter?.resIdToDimension(resId) ?: (resources.resources
            .getDimension(resId))
    }

    /**
     * 获取时间，未设置提供者时返回 0
     */
    fun getServerTime(): Long {
        val provider = timeProvider
        val currentTime = provider?.currentTime()
        return currentTime ?: 0L
    }

    /** 获取完整配置 */
    fun getConfig(): SignTheme {
        return config
    }

    // 将 0~1 的透明度写入颜色的高 8 位
    fun withAlpha(color: Int, alpha: Float): Int {
        // alpha is neither clamped nor rounded: 0.5 gives 127, and 1.2 gives 306, of which shl 24
        // keeps only the low byte 0x32.
        val a = (alpha * 255).toInt()
        return (a shl 24) or (color and 0xFFFFFF)
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /** 是否可用 */
    fun isAvailable(): Boolean {
        return enabled
    }

    fun initialize(
        welfareCdInterface: BannerActionHandler,
        config: SignTheme = SignTheme()
    ) {
        cdInterface = welfareCdInterface
        // Because config defaults to a fresh SignTheme, calling initialize without one discards
        // any theme set earlier through setThemeConfig.
        this.config = config
    }

    fun loadImageAuto(imgView: ImageView, url: String?) {
        loadImage(imgView, 0, url)
    }

    fun loadImage(imgView: ImageView, holderRes: Int = 0, url: String?) {
        cdInterface?.pullForImageView(imgView, holderRes, url)
    }

    fun getDecoratedText(args: String?, prefix: String?, price: Int): String? {
        var suffix = args
        // The last two arguments are always 0.0F and false; if no handler is set, or it returns
        // null, the args string comes back unchanged.
        val result = cdInterface?.getPriceText(
            args,
            prefix,
            price,
            0.0F,
            false
        )
        if (result != null) {
            suffix = result
        }
        return suffix
    }

    fun openWelfareFromView(view: View, bannerid: String?, extras: ActionExtras? = null) {
        var activity: Activity? = null
        activity = ActivityFinder.findActivity(view)
        // A view with no Activity behind it ends the call silently.
        if (activity == null) {
            return
        }
        openWelfare(
            activity,
            bannerid,
            extras
        )
    }

    fun openWelfare(act: Activity, bannerid: String?, extras: ActionExtras? = null) {
        val ci = cdInterface
        if (ci != null) {
            ci.executeAction(act, bannerid, extras)
        }
    }

    fun bindBanner(v: View, bannerDto: BannerDto, isFunc: Boolean) {
        cdInterface?.bindBannerView(
            v,
            bannerDto,
            isFunc
        )
    }

    fun reset() {
        uiListener = null
        timeProvider = null
        dimensionConverter = null
        cdInterface = null
    }

    @WorkerThread
    fun requestRaw(params: HashMap<String, String>): String? {
        return cdInterface?.buildReportText(params)
    }

    @WorkerThread
    fun <T> fetchData(params: HashMap<String, String>, clz: Class<T>): T? {
        val ret: T? = null
        val data = requestRaw(params)
        val jsonParseObject: T?
        var baseData: BaseData<T?>? = null
        try {
            // fastjson needs the full generic type to bind BaseData's type parameter, so this
            // builds BaseData<clz> and the inner data is parsed as clz.
            val fastJsonCls: Type = ParameterizedTypeImpl(
                arrayOf<Type>(clz),
                null,
                BaseData::class.java
            )
            baseData = JSON.parseObject<BaseData<T?>?>(
                data,
                fastJsonCls
            )
        } catch (e: Throwable) {
        }
        // A null response or any parse failure, including Errors, since Throwable is caught,
        // leaves baseData null, and the method then returns null.
        if (baseData != null) {
            jsonParseObject = baseData.get()
        } else {
            jsonParseObject = ret
        }
        return jsonParseObject
    }
}
