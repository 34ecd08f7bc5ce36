/*
 * Loads the read-end book list over request 147 and turns its books into store items for the list.
 * loadPage builds the URL and sends it with a progress listener and a ReadEndDataCallback; unless
 * refreshing, it adds the paging cursor from the current pageData. On success the callback applies
 * the response to this page, marks it loaded, rebuilds the items through buildBookItems and hands
 * them to loadListener. Two flags tie loadPage to the callback: pendingReport allows a single
 * timing report, and pageLoaded keeps appends from running before any page has arrived.
 */
package com.tormelin.readEnd

import android.text.TextUtils
import app.net.response.ProgressListener
import com.tormelin.beandata.ReportCDData
import com.tormelin.welfare.data.BaseData
import com.tormelin.beandata.bookstore.Response140
import com.tormelin.beandata.readend.Response147
import com.tormelin.commonlib.common.ResourceUtil
import com.tormelin.commonlib.common.ToastUtil
import com.tormelin.commonlib.utils.LogUtils
import com.tormelin.extend.HttpCallback
import com.tormelin.reader.bookstore.StoreBean
import com.tormelin.reader.bookstore.StoreDataSource
import reader.changdu.com.reader.R
import request.RequestBuilder

internal class ReadEndBookListPage : StoreDataSource() {

    /**
     * True from the start: the first load's progress completion sends one timing report and then
     * clears this flag.
     */
    private var pendingReport = true

    /** True once a page has arrived; until then there is no cursor to append from. */
    private var pageLoaded = false
    /**
     * Walks the books in pageData in order, fills in a missing countdown deadline and lets
     * addBooks add each book's items. preEnd carries the previous book's position into the next
     * addBooks call. Books whose position is negative add nothing, and the returned list is never
     * null, only possibly empty.
     */
    fun buildBookItems(): MutableList<StoreBean>? {
        val storeList = mutableListOf<StoreBean>()
        val now = System.currentTimeMillis()
        var preEnd = 0
        pageData.bookList.forEach {
            val chapterList = ArrayList<StoreBean>()
            val bean = StoreBean()
            bean.bookData = it
            val headerInfo = getHeaderInfo(it)
            if (headerInfo != null) {
                // Sets the end time only once: a positive countdown in seconds becomes an absolute
                // deadline in milliseconds. For example, countDown 30 with now 1,000,000 gives
                // 1,030,000; an end time already 1 or more is kept on later rebuilds.
                if (headerInfo.countDown > 0 && headerInfo.appCountDownEndTime < 1) {
                    headerInfo.appCountDownEndTime = now + headerInfo.countDown * 1000L
                }
            }
            val pos = bean.position
            if (pos >= 0) {
                addBooks(chapterList, pos, it, preEnd)
                preEnd = bean.position
                storeList.addAll(chapterList)
            }
        }
        return storeList
    }

    override fun createTopItem(): StoreBean {
        val headBean = StoreBean(8)
        return headBean
    }

    override fun createBottomItem(): StoreBean {
        return StoreBean(7)
    }

    override fun clearState() {
    }

    override fun loadPage(
        channel: Response140.ChannelDto?,
        schemeId: Int,
        isAppend: Boolean,
        isRefresh: Boolean,
        callback: ReportCallback?
    ) {
        if (isAppend && !pageLoaded) {
            // The first page is still on its way: the next one follows from its cursor.
            return
        }
        val builder = RequestBuilder()
        channel?.apply {
            builder.addParam("channelId", channelId)
            builder.addExtData(extData)
        }
        // On a non-refresh call, the cursor comes from the page already held: skip, the current
        // book count as lastListIndex, and skipBooks. The server can then continue after it; with
        // no pageData nothing is added.
        pageData?.let {
            if (!isRefresh) {
                //刷新无需跳过
                builder.addParam("skip", it.skip)
                builder.addParam("lastListIndex", it.bookList.size)
                builder.addParam("skipBooks", it.skipBooks)
            }
        }
        builder.addParam("schemeId", schemeId)
        val requestUrl = builder.buildUrl(147)
        var tabPos = 0L
        if (pendingReport && channel != null) {
            // The report's position comes from the channel's extData; without a channel it is 0.
            val extData = channel.extData
            if (!TextUtils.isEmpty(extData)) {
                if (extData.contains("loadtimeposition")) {
                    // Each part containing the key takes the text after its first =, e.g.
                    // a=1&loadtimeposition=3 gives 3. A later matching part overwrites an earlier
                    // one, and a part with no = or a non-numeric value leaves tabPos as it was.
                    val ps = extData.split("&");
                    for (p in ps) {
                        if (p.contains("loadtimeposition")) {
                            try {
                                tabPos = p.split("=")[1].toLong();
                            } catch (e: NumberFormatException) {
                                LogUtils.printStackTrace(e);
                            } catch (e: IndexOutOfBoundsException) {
                                LogUtils.printStackTrace(e);
                            }
                        }
                    }
                }
            }
        }
        // Copied into a val so the listener below captures the value computed here.
        val finalPos = tabPos
        httpClient.newRequest().setResponseType(Response147::class.java)
            .setUrl(requestUrl)
            .setTag(147)
            .setProgressListener(object : ProgressListener {
                override fun onComplete(current: Long) {
                    // Clearing the flag before reporting means only the first completed load
                    // reports, and later loadPage calls also skip the extData parsing above.
                    if (pendingReport) {
                        pendingReport = false
                        callback?.let {
                            val ext = HashMap<String, String>()
                            channel?.let { ch ->
                                ext["channelid"] = ch.channelId.toString()
                            }
                            // Sends finalPos, 8 and the progress value given to onComplete, plus
                            // channelid only when a channel was passed in.
                            it.report(
                                ReportCDData(
                                    finalPos,
                                    8,
                                    current,
                                    ext
                                )
                            )
                        }
                    }
                }
            })
            .setCallback(ReadEndDataCallback(isRefresh, this, isAppend))
            .request()
    }

    class ReadEndDataCallback(
        private val isRefresh: Boolean,
        private val page: ReadEndBookListPage,
        private val isAppend: Boolean
    ) : HttpCallback<BaseData<Response147>>() {


        override fun onPulled(ndData: BaseData<Response147>) {
            // Only status 10000 is handled; any other status leaves the book list, pageLoaded and
            // the listeners untouched.
            if (ndData.StatusCode == 10000){
                var data = ndData.get()
                // A refresh empties the held book list before the response is applied, so the old
                // books are dropped first.
                if (isRefresh) {
                    page.pageData?.bookList?.apply {
                        clear()
                    }
                }
                data?.let { page.handleResponse(page, it) }
                // Set even when the response body is null, which lets later append calls through.
                page.pageLoaded = true
                var books = page.buildBookItems();
                page.loadListener?.apply {
                    onDataLoaded(books)
                    onPageLoaded(books, isAppend, isRefresh, page.pageData)
                }
            }
        }

        override fun onError(code: Int, error: Throwable?) {
            ToastUtil.show(ResourceUtil.getString(R.string.network_error_message))
            // The toast shows for every failure, but loadListener hears of it only for append
            // loads.
            if (isAppend) {
                page.loadListener?.apply {
                    onLoadError()
                }
            }
        }

    }

    private fun handleResponse(page: ReadEndBookListPage, rs: Response147) {
        page.applyResponse(rs)
    }
}
