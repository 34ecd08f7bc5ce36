/*
 * Fills a four-slot book widget layout from a list of up to four books. onShow walks the slots in
 * order: a slot with a book gets its name and a placeholder cover, and both open the book's action
 * when tapped. The first slot without a book gets a default cover that opens the tobookstore
 * action, and any later empty slot is blanked. Cover URLs gathered during that walk are then
 * fetched by loadCoversAsync, on the IO dispatcher when AppCoroutines is enabled or on the calling
 * thread otherwise, and the fetched bitmaps replace the placeholders. coverSize and cornerRadius
 * are set lazily in bindBook and read by the cover-loading code, so a book must be bound before
 * its cover is loaded.
 */
package com.tormelin.desk.subviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.core.graphics.drawable.toBitmap

import app.shelf.item.BookItem

import com.tormelin.commonlib.common.ResourceUtil
import com.tormelin.desk.AppCoroutines
import com.tormelin.desk.DeskIntentFactory
import com.tormelin.desk.appwidget.AppWidgetLayout

import imageloader.ImageLoader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import reader.changdu.com.reader.R

class BookAppWidgetViews(context: Context, parent: AppWidgetLayout , private val bookList: ArrayList<BookItem>? = null) : AppWidgetLayout(context, parent) {
    // cover image view id  ,  book name view id
    private val viewIdPairs = arrayListOf<Pair<Int, Int>>(
        Pair(R.id.book_cover_iv_1 , R.id.book_name_tv_1),
        Pair(R.id.book_cover_iv_2 , R.id.book_name_tv_2),
        Pair(R.id.book_cover_iv_3 , R.id.book_name_tv_3),
        Pair(R.id.book_cover_iv_4, R.id.book_name_tv_4)
    )
    /**
     * Stays null until the first bindBook, which sets it to one ninth of the cover width, so a 270
     * px wide cover gives 30f. It is used as the GradientDrawable corner radius and, truncated to
     * Int, as the radius for loaded bitmaps.
     */
    private var cornerRadius : Float? = null
    /**
     * Width and height of the default cover drawable. setCoverDrawable and loadCoversSync read it
     * with !!, so it must be set by bindBook before either runs.
     */
    private var coverSize : Pair<Int , Int>? = null
    override fun getLayoutId(): Int {
        return R.layout.appwidget_layout_book
    }

    override fun onShow() {
        super.onShow()
        // A null list is treated as empty: slot 0 gets the default cover and slots 1 to 3 are
        // blanked.
        val books = bookList ?: arrayListOf<BookItem>()
        val toLoadCovers = arrayListOf<Pair<Int, String>>()
        var placeholderShown = false
        for (i in 0 until 4) {
            val book = if (i < books.size) books[i] else null
            var showPlaceholder = false
            // Only the first missing book gets the default cover. With two books, slot 2 shows the
            // default and slot 3 stays blank.
            if (!placeholderShown && book == null) {
                showPlaceholder = true
                placeholderShown = true
            }

            if (book != null) {
                val coverUrl = book.coverUrl()
                // A book with a null or empty URL keeps the placeholder drawable, because no load
                // is queued for it.
                if (coverUrl.isNullOrEmpty().not()) {
                    toLoadCovers.add(Pair(viewIdPairs[i].first, coverUrl.toString()))
                }
            }
            updateBookSlot(i, book, showPlaceholder)
        }
        // Called after the loop so that bindBook has already set coverSize for every queued slot.
        loadCoversAsync(toLoadCovers)
    }

    private fun updateBookSlot(index: Int, book: BookItem?, showDefault: Boolean = false) {
        if (book == null) {
            updateEmptySlot(index, showDefault)
        } else {
            bindBook(index, book)
        }
    }

    /**
     * An empty slot sets its cover, text and click handlers explicitly instead of leaving them as
     * they were.
     */
    private fun updateEmptySlot(index: Int, showDefault: Boolean = false) {
        val coverViewId  = viewIdPairs[index].first
        val nameViewId = viewIdPairs[index].second
        if(showDefault){
            remoteViews.setImageViewResource(coverViewId , R.drawable.bg_default_book_cover)
            // The second argument is index + 100101, which differs per slot, e.g. slot 2 gives
            // 100103. bindBook uses the same value for that slot.
            remoteViews.setOnClickPendingIntent(coverViewId , createActivityPendingIntent(DeskIntentFactory.buildIntent("ndaction:tobookstore()" ,"widget-书城"), (index + 100101)))
        }else{
            remoteViews.setImageViewBitmap(coverViewId , null)
            remoteViews.setOnClickPendingIntent(coverViewId , null)
        }
        remoteViews.setTextViewText(nameViewId , "")
        remoteViews.setOnClickPendingIntent(nameViewId , null)
    }

    /**
     * needUpdate defaults to false, so bitmaps set in a loop do not each trigger updateWidget. The
     * async path calls it once after the whole loop.
     */
    private fun setCoverBitmap(viewId : Int , bitmap: Bitmap? , needUpdate : Boolean = false){
        remoteViews.setImageViewBitmap(viewId , bitmap)
        if (needUpdate)
            updateWidget()
    }
    private fun setCoverDrawable(viewId : Int, drawable: Drawable?,needUpdate : Boolean = false) {
        // An exception from toBitmap or from a null coverSize is printed and swallowed, and the
        // view keeps its previous image.
        try {
            // Only a GradientDrawable gets rounded corners here. Other drawables are converted as
            // they are.
            if (drawable is GradientDrawable){
                drawable.cornerRadius = cornerRadius ?: 0f
            }
            val bitmap = drawable?.toBitmap(coverSize!!.first , coverSize!!.second)
            setCoverBitmap(viewId , bitmap , needUpdate)
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    private fun bindBook(index: Int, book: BookItem) {
        val coverViewId  = viewIdPairs[index].first
        val nameViewId = viewIdPairs[index].second
        // The same intent is attached to both the name and the cover of this slot.
        val intent = createActivityPendingIntent(DeskIntentFactory.buildIntent(book.actionUrl() , "widget-跳书") , (index + 100101) )

        remoteViews.setTextViewText(nameViewId , book.name)
        remoteViews.setOnClickPendingIntent(nameViewId , intent)

        // Only the first bound book computes the size. Later books reuse it.
        if (coverSize == null) {
            val default = ResourceUtil.getDrawable(R.drawable.bg_default_book_cover)
            coverSize = Pair(default.intrinsicWidth, default.intrinsicHeight)
        }
        if (cornerRadius == null){
            cornerRadius = coverSize!!.first.toFloat() / 9
        }

        // 设置书籍封面
        setCoverDrawable(coverViewId, ResourceUtil.getDrawable(R.drawable.ic_action_book_cover) , false)

        remoteViews.setOnClickPendingIntent(coverViewId , intent)
    }

    private fun loadCoversAsync(coversToLoad: ArrayList<Pair<Int, String>>) {
        if (coversToLoad.isEmpty()) {
            return
        }

        // On this path bitmaps are set on the calling thread and this method does not call
        // updateWidget.
        if (!AppCoroutines.isEnabled()) {
            loadCoversSync(coversToLoad)
            return
        }

        // All bitmaps are set on the IO thread, then a single updateWidget pushes them together.
        AppCoroutines.getScope().launch(Dispatchers.IO) {
            loadCoversSync(coversToLoad)
            updateWidget()
        }
    }

    private fun loadCoversSync(coversToLoad: ArrayList<Pair<Int, String>>) {
        if (coversToLoad.isEmpty()) {
            return
        }
        for ((coverViewId, coverUrl) in coversToLoad) {
            // getBitmapSync blocks until it returns. Whatever it returns, null included, is set
            // directly on the view.
            val bitmap = ImageLoader.getInstance()
                .getBitmapSync(context, coverUrl, coverSize!!.first, coverSize!!.second, (cornerRadius ?: 0f).toInt())
            setCoverBitmap(coverViewId , bitmap)
        }
    }
}
