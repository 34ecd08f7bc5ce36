/*
 * Lists books as cards, each holder showing a cover, a title and a row of tags from a
 * BookInfoViewDto. The constructor's layoutRes picks the item layout, with 0 meaning
 * layout_welfare_book_item. Every holder looks up its views and builds its own BookTagAdapter once
 * at creation, so bindData only fills them in.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.data.BookInfoViewDto
import com.tormelin.welfare.widget.WelfareStoreBookCoverView
import app.welfare.WelfareManager

class WelfareBookInfoAdapter @JvmOverloads constructor(
    context: Context?, @LayoutRes val layoutRes: Int = 0
) :
    BookInfoViewDtoAdapter<BookInfoViewDto, WelfareBookInfoAdapter.WelfareBookInfoHolder>(context) {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): WelfareBookInfoHolder {
        // Any layout other than the default still needs book_cover and book_name, because bindData
        // dereferences both with !!.
        return WelfareBookInfoHolder(inflate(if (layoutRes == 0) R.layout.layout_welfare_book_item else layoutRes, parent))
    }

    class WelfareBookInfoHolder(itemView: View) : AbsRecycleViewHolder<BookInfoViewDto>(itemView) {

        var coverView: WelfareStoreBookCoverView? = null
        var nameView: TextView? = null
        var readNumIcon: View? = null
        var readNumView: TextView? = null
        var tagList: RecyclerView? = null
        var tagAdapter: BookTagAdapter? = null

        private var shadowView: View? = null

        init {
            shadowView = itemView.findViewById(R.id.shadow)
            // Gives the shadow view a gradient from opaque black at the bottom to transparent at
            // the top.
            shadowView?.background = DrawableUtils.createGradientDrawable(
                itemView.context,
                intArrayOf(
                    Color.parseColor("#000000"), Color.parseColor("#00000000")
                ),
                GradientDrawable.Orientation.BOTTOM_TOP,
                0,
                0,
                0
            ).apply {
                // GradientDrawable reads x/y radius pairs for top-left, top-right, bottom-right
                // and bottom-left, so only the two bottom corners get an 8dp radius.
                cornerRadii = floatArrayOf(
                    0f, 0f, 0f, 0f,
                    WelfareManager.dpToPx(8f).toFloat(), WelfareManager.dpToPx(8f).toFloat(),
                    WelfareManager.dpToPx(8f).toFloat(), WelfareManager.dpToPx(8f).toFloat()
                )
            }

            coverView = itemView.findViewById(R.id.book_cover)
            readNumIcon = itemView.findViewById(R.id.read_num_icon)
            nameView = itemView.findViewById(R.id.book_name)
            readNumView = itemView.findViewById(R.id.read_num_tv)
            tagList = itemView.findViewById(R.id.book_tag)
            // The tag adapter is created even when book_tag is absent; it is attached only when
            // that view is found.
            tagAdapter = BookTagAdapter(itemView.context).apply {
                tagList?.let { attachTo(it) }
            }
        }

        override fun bindData(
            data: BookInfoViewDto?, position: Int
        ) {
            // A null item leaves the views showing whatever was bound before.
            if (data == null) {
                return
            }

            coverView!!.bind(data)
            nameView!!.text = data.title
            // Tags are copied into a new ArrayList before submitData; when tags is null the tag
            // list keeps its earlier content.
            data.tags?.let {
                tagAdapter?.submitData(ArrayList(it))
            }
        }

    }

}
