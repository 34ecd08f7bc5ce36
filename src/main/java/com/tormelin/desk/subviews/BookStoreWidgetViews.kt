/*
 * Shows a single bookstore entry widget. onShow sets the title text from bookstore_title and makes
 * the cl_book_store container open the tobookstore action.
 */
package com.tormelin.desk.subviews

import android.content.Context

import com.tormelin.commonlib.common.ResourceUtil
import com.tormelin.desk.DeskIntentFactory
import com.tormelin.desk.appwidget.AppWidgetLayout

import reader.changdu.com.reader.R

class BookStoreWidgetViews(
    context: Context,
    parent: AppWidgetLayout
) : AppWidgetLayout(context, parent) {
    override fun getLayoutId(): Int {
        return R.layout.appwidget_layout_book_store
    }

    override fun onShow() {
        super.onShow()
        remoteViews.setTextViewText(R.id.tv_book_store, ResourceUtil.getString(R.string.bookstore_title))
        // The fixed value 100001 differs from the per-slot values 100101 to 100104 that the book
        // widget passes.
        remoteViews.setOnClickPendingIntent(R.id.cl_book_store , createActivityPendingIntent(DeskIntentFactory.buildIntent("ndaction:tobookstore()" ,"widget-书城") , 100001))
    }
}
