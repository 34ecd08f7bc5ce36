package com.tormelin.welfare.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal spacing of a list: start gap before the first item, end gap after the last, and gap
 * between items (all in pixels).
 */
class SimpleHGapItemDecorator(
    private var startGap: Int = 0,
    private var endGap: Int = 0,
    private var gap: Int = 0
) : RecyclerView.ItemDecoration() {

    fun setGap(gap: Int) {
        this.gap = gap
    }

    fun setGaps(startGap: Int, endGap: Int, gap: Int) {
        this.startGap = startGap
        this.endGap = endGap
        this.gap = gap
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = if (position == 0) startGap else gap
        outRect.right = if (position == count - 1) endGap else 0
    }
}
