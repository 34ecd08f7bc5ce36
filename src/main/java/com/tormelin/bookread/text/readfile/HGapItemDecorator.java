/*
 * Sets item offsets for a horizontal list. Every item but the first gets gap on its left. When
 * enabled, edgeGap goes on the left of the first item and on the right of the last one; all other
 * right offsets are 0.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal horizontal gaps between the items of a list, optionally also before the first and after
 * the last item (the edge gap, which defaults to the gap).
 */
public class HGapItemDecorator extends RecyclerView.ItemDecoration {

    private int gap;

    private int edgeGap;

    private boolean includeStart;

    private boolean includeEnd;

    /**
     * Leaves both gaps at 0 with no edge gaps.
     */
    public HGapItemDecorator() {
    }

    public HGapItemDecorator(int gap) {
        this(gap, gap);
    }

    /**
     * The edge gap is stored, but no edge is used until includeStart or includeEnd is set.
     */
    public HGapItemDecorator(int gap, int edgeGap) {
        this.gap = gap;
        this.edgeGap = edgeGap;
    }

    /**
     * Also overwrites edgeGap, so setEdgeGap must be called after this to keep a different edge
     * gap.
     */
    public void setGap(int gap) {
        this.gap = gap;
        this.edgeGap = gap;
    }

    /** Sets the edge gap. */
    public void setEdgeGap(int edgeGap) {
        // Turns both edges on as well.
        this.edgeGap = edgeGap;
        includeStart = true;
        includeEnd = true;
    }

    public void setIncludeStart(boolean include) {
        includeStart = include;
    }

    public void setIncludeEnd(boolean include) {
        includeEnd = include;
    }

    public void setStartGapEnabled(boolean enabled) {
        setIncludeStart(enabled);
    }

    public void setEndGapEnabled(boolean enabled) {
        setIncludeEnd(enabled);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Example with gap 8, edgeGap 16, both edges on and 3 items: item 0 gets left 16, items 1
        // and 2 get left 8, and item 2 gets right 16.
        outRect.left = position == 0 ? (includeStart ? edgeGap : 0) : gap;
        outRect.right = position == count - 1 && includeEnd ? edgeGap : 0;
    }
}
