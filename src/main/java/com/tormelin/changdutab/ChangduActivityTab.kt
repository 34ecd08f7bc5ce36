/*
 * Decides when to refresh the recommendation tab data and tells a listener only when that data has
 * changed. checkDataValid limits how often it runs and waits briefly for a logged-in user. It
 * skips the network when the cached tabInfo is from today, and otherwise requests the data with
 * the HTTP client's cache turned on. loadCachedTabResponse supplies the copy on disk, used both as
 * the baseline for comparison and for the freshness check, and the listener is called on the main
 * thread.
 */
package com.tormelin.changdutab

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.tormelin.beandata.user.UserInfoData
import com.tormelin.commonlib.common.TimeUtils
import com.tormelin.commonlib.user.UserManager
import com.tormelin.content.response.TabRecommendResponse
import com.tormelin.extend.HttpCacheHelper
import com.tormelin.extend.HttpHelper
import com.tormelin.net.Md5Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import request.RequestBuilder
import java.io.File

class ChangduActivityTab(
    private val lifecycleOwner: LifecycleOwner,
    private val tabInfoListener: TabInfoListener
) {
    /**
     * checkDataValid multiplies this by 1000 to compare it with millisecond time, so a call within
     * 10,000 ms of the last one is dropped.
     */
    val minIntervalSeconds = 10
    var lastCheckTime: Long = 0
    var job: Job? = null

    fun checkData() {
        checkDataValid(null)
    }

    /**
     * The time is stamped before any work, so a run that ends early still blocks the next ten
     * seconds. A new run cancels the previous job.
     */
    fun checkDataValid(cache: TabRecommendResponse?) {
        if (System.currentTimeMillis() - lastCheckTime < minIntervalSeconds * 1000) {
            return
        }

        lastCheckTime = System.currentTimeMillis()

        job?.cancel()

        job = lifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            // Wait for the user info, polling up to five times
            val deferred = lifecycleOwner.lifecycleScope.async {
                var userInfoData: UserInfoData? = null
                for (i in 0..4) {
                    userInfoData = UserManager.getInstance()?.getUserInfo()
                    if (userInfoData != null) {
                        return@async userInfoData
                    }

                    delay(500)
                }

                return@async userInfoData
            }

            val userInfoData = deferred.await()

            if (userInfoData == null) {
                return@launch
            }

            val response = cache ?: loadCachedTabResponse()

            val tabInfo = response?.tabInfo

            // Data stamped today counts as current, so no request is made.
            if (tabInfo != null && TimeUtils.isToday(tabInfo.utcDateTimeStamp)) {
                return@launch
            }

            val url = RequestBuilder().buildUrl(160)

            val cacheFileName = Md5Util.getDataAbsolutePath(url)

            val data = HttpHelper.Companion.client.newBuilder()
                .cachePath(cacheFileName)
                .syncRequest(true)
                .responseClass(TabRecommendResponse::class.java)
                .useCache(true)
                .asyncCache(true)
                .url(url)
                .requestCode(160)
                .execute()

            val tabRecommendResponse = data?.get() as TabRecommendResponse?

            var hash1 = 0

            // Old and new responses are compared by the hash of their JSON text, and a
            // serialization failure or a null response leaves the hash at 0. Equal hashes suppress
            // the callback, so two nulls never notify, while a cached response followed by a null
            // result notifies with null.
            if (response != null) {
                try {
                    hash1 = JSON.toJSONString(response).hashCode()
                } catch (e: Throwable) {
                    // ignore
                }
            }

            var hash2 = 0

            if (tabRecommendResponse != null) {
                try {
                    hash2 = JSON.toJSONString(tabRecommendResponse).hashCode()
                } catch (e: Throwable) {
                    // ignore
                }
            }

            if (hash1 != hash2) {
                withContext(Dispatchers.Main) {
                    tabInfoListener.onTabInfoLoaded(tabRecommendResponse)
                }
            }
        }
    }

    /**
     * Reads the cache file for the same URL and returns it only while it is fresh, which means the
     * file's modification time plus nextUpdateTimeSpan seconds must lie in the future. A file
     * written at time T with a span of 3600 is accepted until T + 3,600,000 ms. A missing file, an
     * unreadable cache or stale data gives null.
     */
    fun loadCachedTabResponse(): TabRecommendResponse? {
        val url = RequestBuilder().buildUrl(160)
        val cacheFileName = Md5Util.getDataAbsolutePath(url)
        val f = File(cacheFileName)

        val cache = if (f.exists() && f.isFile) {
            HttpCacheHelper.Companion.instance.responseClass(TabRecommendResponse::class.java)
                .syncRead(true)
                .cachePath(cacheFileName)
                .load()
        } else {
            null
        }

        val resp: TabRecommendResponse? = cache?.get() as TabRecommendResponse?

        val timestamp = f.lastModified()

        return if (resp != null && timestamp + resp.nextUpdateTimeSpan * 1000L > System.currentTimeMillis()) {
            resp
        } else {
            null
        }
    }

    interface TabInfoListener {
        fun onTabInfoLoaded(response: TabRecommendResponse?)
    }
}
