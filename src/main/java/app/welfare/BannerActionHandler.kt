package app.welfare

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.tormelin.welfare.data.BannerDto
import org.json.JSONObject

interface BannerActionHandler {
    /**
     * Both report overloads default to doing nothing, so implementers override only what they use.
     */
    fun reportEvent(key: String, map: Map<String, Any>?) { }
    fun reportEvent(key: String, json: JSONObject?){}

    /**
     * Implementers must provide this; there is no default body.
     */
    fun executeAction(activity: Activity, action: String?, args: ActionExtras? = null)
    fun bindBannerView(view: View, banner: BannerDto, isNight: Boolean)

    /**
     * Loads an image into the given view.
     *
     * @param header Target view
     * @param position Position value, 0 by default
     * @param key Lookup key
     */
    fun pullForImageView(header: ImageView, position: Int = 0, key: String?)
    fun buildReportText(map: HashMap<String, String>): String?
    fun getPriceText(currency: String?, amount: String?, discount: Int, headerVisibility: Float, isNight: Boolean = false): String?

    /**
     * An asynchronous callback interface.
     */
    interface LoadCallback<T> {
        fun onResult(result: T)
        // Carries no error detail, only that the load failed.
        fun onError()
    }
}
