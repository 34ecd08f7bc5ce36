/*
 * Copies a content URL from a request Bundle onto an AdMob request builder, doing nothing when the
 * context, bundle or URL is missing or empty.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import app.config.AppConfig
import com.google.android.gms.ads.AbstractAdRequestBuilder

internal class ContentUrlHelper {
    companion object {

         /**
          * Delegates unchanged to applyContentUrl.
          */
         fun <T : AbstractAdRequestBuilder<T>> setupRequest(
            context: Context?,
            adRequestBuilder: AbstractAdRequestBuilder<T>,
            bundle: Bundle?
        ) = applyContentUrl(context, adRequestBuilder, bundle)

         fun <T : AbstractAdRequestBuilder<T>> applyContentUrl(
            context: Context?,
            adRequestBuilder: AbstractAdRequestBuilder<T>,
            bundle: Bundle?
        ) {
             if (null == context) {
                 return
             }
             if (null == bundle) {
                 return
             }
            // A missing AD_CONTENT_URL key leaves the builder untouched.
            val content = bundle.getString("AD_CONTENT_URL") ?: return
            // The debug toast runs before the empty check, so it also shows an empty value.
            if (AppConfig.isDebug) {
                adRequestBuilder.toString()
                Toast.makeText(context, "contentUrl:$content", Toast.LENGTH_LONG).show()
            }
            if (content.isEmpty()) {
                return
            }
            // An exception from setContentUrl is swallowed, and the request is built without a
            // content URL.
            try {
                adRequestBuilder.setContentUrl(content)
            } catch (ignore: Throwable) {
            }
        }
    }
}
