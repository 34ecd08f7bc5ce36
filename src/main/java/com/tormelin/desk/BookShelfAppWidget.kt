/*
 * Fills a home-screen widget's RemoteViews each time it is shown. First it sets the sign-in label
 * and binds the bottom area to a pending intent for the ACTION_TO_SIGNIN action. Then it rebuilds
 * the book area from the shelf: BookAppWidgetViews when there are shelf items,
 * BookStoreWidgetViews when there are none. Each sub-view runs onShow before its views are added
 * into ll_book_content.
 */
package com.tormelin.desk

import android.content.Context
import app.shelf.item.BookItem
import com.tormelin.commonlib.common.ResourceUtil
import com.tormelin.desk.appwidget.AppWidgetLayout
import com.tormelin.desk.subviews.BookAppWidgetViews
import com.tormelin.desk.subviews.BookStoreWidgetViews
import app.shelf.ShelfDataFactory

class BookShelfAppWidget(
    context: Context,
    appWidgetId: Int
) : AppWidgetLayout(context, appWidgetId) {
    override fun getLayoutId(): Int = R.layout.widget_bookself

    override fun onShow() {
        super.onShow()

        // Gives bt_content a null click intent, so it has no click action of its own.
        remoteViews.setOnClickPendingIntent(R.id.bt_content, null)

        // 初始化默认值
        updateViews()

        //显示书架
        refreshBookList()
    }

    private fun showBooks(bookList: ArrayList<BookItem>) {
        val bookViews = BookAppWidgetViews(context, this, bookList)
        bookViews.onShow()
        this.remoteViews.addView(R.id.ll_book_content, bookViews.getViews())
    }

    private fun refreshBookList() {
        // Clearing first keeps repeated shows from stacking a second set of children under
        // ll_book_content.
        this.remoteViews.removeAllViews(R.id.ll_book_content)
        val bookList = ShelfDataFactory.getShelfItems(DeskConstants.MAX_BOOK_ITEMS)
        if (bookList.size > 0) {
            this.showBooks(bookList)
        } else {
            this.showEmptyView()
        }
    }

    /**
     * 书架为空时显示的视图
     */
    private fun showEmptyView() {
        val bannerViews = BookStoreWidgetViews(context, this)
        bannerViews.onShow()
        this.remoteViews.addView(R.id.ll_book_content, bannerViews.getViews())
    }

    private fun updateViews() {
        resetState()
        bindSigninButton()
    }

    private fun resetState() {
    }

    private fun bindSigninButton() {
        remoteViews.setTextViewText(R.id.bt_signin, ResourceUtil.getString(R.string.shortcut_signin_label))
        var intent = DeskIntentFactory.buildIntent(
            DeskConstants.ACTION_TO_SIGNIN,
            DeskConstants.WIDGET_TITLE_SIGNIN,
        )
        val pendingIntent = this.createActivityPendingIntent(
            intent,
            DeskConstants.REQUEST_CODE_SIGNIN
        )
        // The click goes on the whole bottom container, not only on bt_signin.
        remoteViews.setOnClickPendingIntent(R.id.ll_bottom_content, pendingIntent)
    }
}
