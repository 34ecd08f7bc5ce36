/*
 * Shows a list of books in a panel that is inflated only when needed. onInflated binds the
 * RecyclerView, installs the adapter and a 10dp gap decoration, and registers the holder as the
 * item click listener. After that, bindData pushes each new list into that adapter, and a click
 * opens the tapped book's startReadingHref.
 */
package com.tormelin.welfare.ui

import android.view.View
import android.view.ViewStub
import com.tormelin.welfare2.WelfareCallback
import com.tormelin.common.ViewStubHolder
import com.tormelin.bookread.common.ReaderViewHelper
import com.tormelin.welfare.R
import com.tormelin.welfare.data.BookInfoViewDto
import com.tormelin.welfare.databinding.PanelReadBookTaskBinding
import com.tormelin.welfare.ui.adapter.WelfareBookInfoAdapter
import com.tormelin.welfare.ui.view.SimpleHGapItemDecorator
import app.welfare.WelfareManager

class BookTaskPanelHolder(viewStub: ViewStub, val callBack: WelfareCallback) :
    ViewStubHolder<List<BookInfoViewDto>>(viewStub), View.OnClickListener {
    lateinit var bind: PanelReadBookTaskBinding
    lateinit var adapter: WelfareBookInfoAdapter

    /**
     * A null or empty list yields false, so only a list holding at least one book counts as valid.
     */
    override fun isDataValid(books: List<BookInfoViewDto>?): Boolean {
        return !books.isNullOrEmpty()
    }

    override fun onInflated(view: View) {
        bind = PanelReadBookTaskBinding.bind(view)
        adapter = WelfareBookInfoAdapter(view.context)
        bind.root.adapter = adapter
        bind.root.addItemDecoration(
            SimpleHGapItemDecorator(
                0,
                WelfareManager.dpToPx(10f),
                0
            )
        )

        ReaderViewHelper.setupRecyclerView(bind.root)
        adapter.setItemClickListener(this)
    }

    override fun onClick(v: View?) {
        v ?: return
        // The clicked item's data comes from the view tag under this key; any other tag type, or
        // no tag, is ignored.
        val tag = v.getTag(R.id.style_click_wrap_data)

        if (tag is BookInfoViewDto) {
            WelfareManager.openWelfareFromView(v, tag.startReadingHref)
        }
    }

    /**
     * The adapter is lateinit, so this relies on onInflated having run before any bind.
     */
    override fun bindData(view: View?, books: List<BookInfoViewDto>?) {
        adapter.setDataArray(books)
    }
}
