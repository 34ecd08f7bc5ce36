/*
 * Builds a list of at most maxSize BookItem objects from two sources: read records from the
 * database and the bookshelf module loaded from an HTTP cache file. getShelfItems puts the shelf
 * book that matches the first read record at the front. It then fills the remaining slots with
 * shelf entries and then with read records. Every candidate goes through BookItemFactory and
 * addIfValid.
 */
package app.shelf

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.tormelin.welfare.data.BaseData
import com.tormelin.beandata.shelf.BookShelfData
import com.tormelin.beandata.shelf.BookshelfModule
import com.tormelin.commonlib.db.entry.BookRecord
import com.tormelin.commonlib.db.execute.DbExecutor
import com.tormelin.commonlib.storage.StorageUtil
import com.tormelin.commonlib.utils.FormatUtil
import com.tormelin.extend.HttpCacheHelper
import com.tormelin.net.Md5Util
import app.shelf.item.BookItem
import app.shelf.item.BookItemFactory
import request.RequestBuilder
import request.RequestConfig

object ShelfDataFactory {
    private const val TAG = "BookShelfDataFactory"


    /**
     * Converts and possibly adds one object, then reports whether the list has reached maxSize;
     * the loop in addAllUpTo stops as soon as this returns true.
     */
    private fun addUpTo(
        itemList: ArrayList<BookItem>,
        proxyObject: Any,
        maxSize: Int
    ): Boolean {
        val item: BookItem? = BookItemFactory.toItem(proxyObject)
        addIfValid(itemList, item)

        return itemList.size >= maxSize
    }

    private fun addAllUpTo(
        itemList: ArrayList<BookItem>,
        proxyObjects: List<Any>?,
        maxSize: Int
    ) {
        // Nothing is added when maxSize is zero or negative, or when the source list is null or
        // empty.
        if (maxSize <= 0) {
            return
        }
        if (proxyObjects.isNullOrEmpty()) {
            return
        }

        for (proxyObject in proxyObjects) {
            val result = addUpTo(itemList, proxyObject, maxSize)
            if (result) {
                break
            }
        }
    }

    private fun addIfValid(itemList: ArrayList<BookItem>, item: BookItem?) {
        // Drops null conversions, empty ids and items the list already contains, so a book found
        // in both sources is listed once.
        if (item != null && !TextUtils.isEmpty(item.id) && !itemList.contains(item)) {
            itemList.add(item)
        }
    }

    private fun loadBookShelves(): List<BookShelfData>? {
        val bookshelfModule: BookshelfModule = loadBookshelfModule() ?: return null
        val bookShelfDataList: MutableList<BookShelfData> = bookshelfModule.BookSelves ?: ArrayList()
        // Tops entries go ahead of BookSelves entries; when BookSelves is null, only Tops remain.
        if (bookshelfModule.Tops?.isNotEmpty() == true) {
            bookShelfDataList.addAll(0, bookshelfModule.Tops)
        }
        return bookShelfDataList
    }

    private fun loadBookshelfModule(): BookshelfModule? {
        val url: String = RequestBuilder().buildUrl(RequestConfig.BOOKSHELF)
        // The cache file name is the MD5 of the bookshelf request URL plus .dat, under /temp/.
        val filePath: String = StorageUtil.getAbsolutePath(
            FormatUtil.format("/temp/%1\$s.dat", Md5Util.md5(url))
        )

        val baseData: BaseData<BookshelfModule>? =
            HttpCacheHelper.getInstance().setDataClass(BookshelfModule::class.java).setReadCache(true).setCachePath(filePath).load()

        return baseData?.get()
    }

    private fun loadReadEntries(): List<BookRecord>? {
        return DbExecutor.getInstance().queryReadRecords()
    }

    /**
     * 先加入书架中最近阅读的书，再依次用书架书籍和阅读记录补足到 maxSize 本
     */
    @WorkerThread
    fun getShelfItems(maxSize: Int): ArrayList<BookItem> {
        val itemList: ArrayList<BookItem> = ArrayList()

        try {
            val bookRecordList: List<BookRecord>? = loadReadEntries()
            val orderShelves: List<BookShelfData>? = loadBookShelves()

            var recentReadBook: BookShelfData? = null
            if (!bookRecordList.isNullOrEmpty()) {
                if (!orderShelves.isNullOrEmpty()) {
                    // The first read record is treated as the most recent, and the first shelf
                    // entry with the same book id becomes the lead item.
                    val recentBookRecord: BookRecord? = bookRecordList[0]
                    if (recentBookRecord != null) {
                        for (orderBook: BookShelfData in orderShelves) {
                            if (TextUtils.equals(orderBook.BookId, recentBookRecord.bookId)) {
                                recentReadBook = orderBook
                                break
                            }
                        }
                    }
                }
            }
            if (recentReadBook != null) {
                val item: BookItem? = BookItemFactory.toItem(recentReadBook)
                addIfValid(itemList, item)
            }

            // With maxSize 3, the lead book takes one slot, the shelf loop skips its duplicate and
            // stops at 3 items, and the read records are never used.
            if (maxSize - itemList.size > 0) {
                addAllUpTo(itemList, orderShelves, maxSize)
            }
            if (maxSize - itemList.size > 0) {
                addAllUpTo(itemList, bookRecordList, maxSize)
            }
        } catch (throwable: Exception) {
        }
        // If anything throws, the items gathered before the exception are still returned, possibly
        // an empty list.
        return itemList
    }

}
