/*
 * Wraps shelf data in a BookShelfItem and read records in a ReadEntryItem; any other type gives
 * null, which callers skip.
 */
package app.shelf.item

import com.tormelin.beandata.shelf.BookShelfData
import com.tormelin.commonlib.db.entry.BookRecord

/**
 * 书籍项创建工厂
 */
object BookItemFactory {
    /**
     * 尝试将对象转换为信息项
     *
     * @return 信息项，转换失败返回null
     */
    fun toItem(proxyObject: Any): BookItem? {
        if (proxyObject is BookShelfData) {
            return BookShelfItem(proxyObject)
        } else if (proxyObject is BookRecord) {
            return ReadEntryItem(proxyObject)
        }
        return null
    }
}
