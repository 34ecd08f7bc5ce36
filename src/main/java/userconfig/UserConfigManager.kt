package userconfig

import com.tormelin.config.UserConfigInfo
import com.tormelin.extend.HttpCacheHelper
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import com.tormelin.net.Md5Util
import com.tormelin.welfare.data.BaseData
import request.RequestBuilder
import request.RequestCodes

/**
 * The signed-in user's client config (guide limits, styles), fetched from the backend
 * (RequestCodes.USER_CONFIG) and kept in its cache file between runs.
 */
object UserConfigManager {
    @Volatile
    private var config: UserConfigInfo? = null

    fun getUserConfig(): UserConfigInfo? = config

    private fun url(): String = RequestBuilder().buildUrl(RequestCodes.USER_CONFIG)

    /** Takes the config saved by the last refresh. */
    fun load() {
        HttpCacheHelper.getInstance().setDataClass(UserConfigInfo::class.java).setUseCache(true)
            .setFilePath(Md5Util.getDataAbsolutePath(url())).load()?.get()?.let { config = it }
    }

    /** Asks the backend for the config; a good answer replaces the one held and is saved. */
    fun refresh() {
        val url = url()
        HttpHelper().newBuilder().setDataClass(UserConfigInfo::class.java).setUrl(url)
            .setTag(RequestCodes.USER_CONFIG).setFilePath(Md5Util.getDataAbsolutePath(url)).setForcePull(true)
            .setCallback(object : HttpCallback<BaseData<UserConfigInfo>?>() {
                override fun onPulled(data: BaseData<UserConfigInfo>?) {
                    if (data?.StatusCode == BaseData.SUCCESS_CODE) data.get()?.let { config = it }
                }

                override fun onError(code: Int, e: Throwable?) {
                    // The config held stays as it is.
                }
            })
            .request()
    }
}
