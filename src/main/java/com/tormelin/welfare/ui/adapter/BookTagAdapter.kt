/*
 * Renders book tags as rounded chips in a left-aligned flow layout, coloring each chip's text and
 * background by its tag type. attachTo wires the layout manager, a 7dp gap and this adapter onto a
 * RecyclerView. setColors can replace both color arrays before binding.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.math.MathUtils
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.commonlib.adapter.AbsRecycleViewDiffAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.data.TagInfo
import com.tormelin.welfare.ui.view.SimpleHGapItemDecorator
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import app.welfare.WelfareManager

class BookTagAdapter(context: Context?) :
    AbsRecycleViewDiffAdapter<TagInfo, BookTagAdapter.TagViewHolder>(context) {

    companion object {
        /**
         * Index 0 holds the color for tag type 0 and below, index 1 for type 1 and above; the
         * background array follows the same order.
         */
        var defaultTextColors = intArrayOf(
            Color.parseColor("#505050"),
            Color.parseColor("#c57c1f")
        )
        var defaultBackgroundColors = intArrayOf(
            Color.parseColor("#F6F6F6"),
            Color.parseColor("#FFF8EF")
        )
    }

    /**
     * Each instance keeps the companion arrays it finds at construction, so reassigning the
     * companion later only affects adapters created afterwards.
     */
    var textColors: IntArray = defaultTextColors
    var backgroundColors: IntArray = defaultBackgroundColors

    fun attachTo(tags: RecyclerView) {
        val layoutManager = FlowLayoutManager(RecyclerView.VERTICAL)
            .setAlignment(Alignment.LEFT)
        layoutManager.setAutoMeasureEnabled(true)

        tags.layoutManager = layoutManager
        tags.addItemDecoration(SimpleHGapItemDecorator(0, WelfareManager.dpToPx(7f), 0))
        tags.adapter = this
    }

    fun setColors(textColors: IntArray?, backgroundColors: IntArray?) {
        // Both arrays must be non-null and non-empty, otherwise neither is replaced and the
        // current colors stay.
        if (textColors == null || textColors.size < 1) return
        if (backgroundColors == null || backgroundColors.size < 1) return

        this.textColors = textColors
        this.backgroundColors = backgroundColors
    }

    override fun bindView(holder: TagViewHolder?, item: TagInfo?, position: Int, type: Int) {
        super.bindView(holder, item, position, type)
        holder ?: return
        item ?: return

        // Clamping maps any tagType to index 0 or 1, e.g. -3 becomes 0 and 5 becomes 1, matching
        // the two-entry color arrays.
        val index = MathUtils.clamp(item.tagType, 0, 1)

        holder.name
            .setTextColor(textColors[index])

        // A new drawable with a 13dp corner radius is built on every bind rather than reused.
        val background = DrawableUtils.createRoundDrawable(
            this.context,
            backgroundColors[index],
            WelfareManager.dpToPx(13f)
        )

        holder.itemView.background = background
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(this.context)
            .inflate(R.layout.layout_book_tag, null, false)
        return TagViewHolder(view, this)
    }

    class TagViewHolder(itemView: View, var tagAdapter: BookTagAdapter) :
        AbsRecycleViewHolder<TagInfo>(itemView) {

        var icon: ImageView = itemView.findViewById(R.id.icon)!!
        var name: TextView = itemView.findViewById(R.id.name)!!

        init {
            val context = itemView.context
        }

        override fun bindData(t: TagInfo?, position: Int) {
            // The icon is hidden for every tag; only the name is shown.
            icon.visibility = View.GONE

            name.text = t?.tagName
        }
    }
}
