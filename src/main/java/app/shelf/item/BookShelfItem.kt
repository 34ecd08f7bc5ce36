/*
 * Adapts a BookShelfData entry to BaseBookItem, returning an empty string for a null id, name or
 * cover.
 */
package app.shelf.item

import com.tormelin.beandata.shelf.BookShelfData
import com.tormelin.commonlib.utils.FormatUtil

class BookShelfItem(private val bookShelfData: BookShelfData) : BaseBookItem() {

    override fun getId(): String {
        return bookShelfData.BookId ?: ""
    }

    override fun getName(): String {
        return bookShelfData.Name ?: ""
    }

    override fun getCoverUrl(): String {
        return bookShelfData.Cover ?: ""
    }

    /**
     * Builds a readonline action; with a null BookId the id is empty, so the result carries
     * bookid= with no value.
     */
    override fun getActionUrl(): String {
        return FormatUtil.format(
            "ndaction:readonline(bookid=%s)",
            id
        )
    }

    override fun toString(): String {
        return "IBookItem:BookShelfItem(id=$id, name=$name)"
    }
}
