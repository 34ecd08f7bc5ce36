/*
 * Adapts a BookRecord to BaseBookItem, returning an empty string for a null id, name or cover.
 */
package app.shelf.item

import com.tormelin.commonlib.db.entry.BookRecord
import com.tormelin.commonlib.utils.FormatUtil

class ReadEntryItem(private val readEntry: BookRecord) : BaseBookItem() {

    override fun getId(): String {
        return readEntry.bookId ?: ""
    }

    override fun getName(): String {
        return readEntry.bookName ?: ""
    }

    override fun getCoverUrl(): String {
        return readEntry.coverUrl ?: ""
    }

    /**
     * Uses the lastread action where BookShelfItem uses readonline; the bookid parameter is filled
     * in the same way.
     */
    override fun getActionUrl(): String {
        return FormatUtil.format("ndaction:lastread(bookid=%s)", id)
    }

    override fun toString(): String {
        return "IBookItem:ReadEntryItem(id=$id, name=$name)"
    }
}
