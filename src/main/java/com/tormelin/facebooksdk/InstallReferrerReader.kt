/*
 * Reads this app's install-referrer row from the content provider of an installed Facebook,
 * Instagram or Facebook Lite app and maps it to a MetaInstallReferrerDetail. Providers are tried
 * in that fixed order, and the first one the package manager resolves is queried. Null comes back
 * when none resolves, the query yields no cursor or no row, or anything throws; exceptions are
 * logged and reported first.
 */
package com.tormelin.facebooksdk

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.tormelin.analytics.AnalyticsReporter
import com.tormelin.changdulib.LogHelper

object InstallReferrerReader {
    /**
     * 从已安装的 Facebook、Instagram 或 Facebook Lite 的 InstallReferrerProvider 读取安装来源信息
     */
    @SuppressLint("Range")
    fun readReferrer(context: Context, facebookAppId: String): MetaInstallReferrerDetail? {
        var cursor: Cursor? = null
        return try {
            val columns = arrayOf("install_referrer", "is_ct", "actual_timestamp")
            // The app id is the URI's path, so each provider is asked for the row of this app id.
            val uri: Uri = when {
                // 1. Facebook 正牌应用
                context.packageManager.resolveContentProvider(
                    "com.facebook.katana.provider.InstallReferrerProvider", 0
                ) != null -> Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/$facebookAppId")

                // 2. Instagram
                context.packageManager.resolveContentProvider(
                    "com.instagram.contentprovider.InstallReferrerProvider", 0
                ) != null -> Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/$facebookAppId")

                // 3. Facebook Lite
                context.packageManager.resolveContentProvider(
                    "com.facebook.lite.provider.InstallReferrerProvider", 0
                ) != null -> Uri.parse("content://com.facebook.lite.provider.InstallReferrerProvider/$facebookAppId")

                else -> return null
            }

            // Returning here inside try still runs finally, where cursor is null and nothing is
            // closed.
            cursor = context.contentResolver.query(
                uri, columns, null, null, null
            ) ?: return null

            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column, which the Range lint check flags
                // and the annotation silences.
                val referrer = cursor.getString(cursor.getColumnIndex("install_referrer"))
                val ts = cursor.getLong(cursor.getColumnIndex("actual_timestamp"))
                val clicked = cursor.getInt(cursor.getColumnIndex("is_ct"))
                MetaInstallReferrerDetail(
                    rawReferrerString = referrer,
                    installTimestamp = ts,
                    clickedConversionTracking = clicked
                )
            } else null
        } catch (e: Exception) {
            LogHelper.logException(e)
            AnalyticsReporter.reportException(e)
            null
        } finally {
            // Closing in finally releases the cursor on success, on an empty result and on an
            // exception alike.
            cursor?.close()
        }
    }
}
