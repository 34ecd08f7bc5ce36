/*
 * Supplies one process-wide UserMessagePlatformApi. The first getApi call asks
 * java.util.ServiceLoader for implementations and keeps the first one found. If none is
 * registered, it keeps an inert object whose queries return false and whose actions do nothing.
 * Later calls return that cached instance.
 */
package com.tormelin.ump

import android.app.Activity
import android.content.Context

object UmpFactory {

    /**
     * Null until the first getApi call, and never cleared afterwards by this object.
     */
    private var cachedApi: UserMessagePlatformApi? = null

    fun getApi(): UserMessagePlatformApi {
        if (cachedApi == null) {
            val loader =
                java.util.ServiceLoader.load(UserMessagePlatformApi::class.java).iterator()
            if (loader.hasNext()) {
                cachedApi = loader.next()
            }
            if (cachedApi == null) {
                // With this fallback, needShowByCd and canRequestAds both answer false, so
                // UmpHelper.needShowConsent also returns false and pending actions run at once.
                cachedApi = object : UserMessagePlatformApi {
                    override fun init(context: Context) {}
                    override fun canRequestAds(): Boolean = false
                    override fun getGDPRResult(): Boolean = false
                    override fun setNeedShowByCd(needShowByCd: Boolean) {}
                    override fun needShowByCd(): Boolean = false
                    override fun requestConsentInfoUpdate(
                        act: Activity,
                        userMessagePlatformListener: ConsentListener
                    ) {
                    }

                    override fun showUserMessagePlatFormDialog(
                        act: Activity,
                        actionListener: ConsentResultCallback
                    ) {
                    }

                    override fun reset() {}
                    override fun debug(isDebug: Boolean, testDevices: List<String>) {
                    }
                }
            }
        }
        // Not null here, because one of the two branches above has assigned it.
        return cachedApi!!
    }
}
