/*
 * Adds pixel spacing around the items of a horizontal RecyclerView. The constructor sets the
 * horizontal gaps, the setters change them later, and getItemOffsets reads them each time the list
 * measures an item.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a horizontal list in pixels: startGap before the first item, gap between items,
 * endGap after the last, and verticalGap above and below every item.
 */
public class SimpleHGapItemDecorator extends RecyclerView.ItemDecoration {

    private int startGap;

    private int gap;

    private int endGap;

    private int verticalGap;

    public SimpleHGapItemDecorator(int startGap, int gap, int endGap) {
        this.startGap = startGap;
        this.gap = gap;
        this.endGap = endGap;
    }

    public void setStartGap(int startGap) {
        this.startGap = startGap;
    }

    public void setEndGap(int endGap) {
        this.endGap = endGap;
    }

    public void setVerticalGap(int verticalGap) {
        this.verticalGap = verticalGap;
    }

    public void setVGap(int verticalGap) {
        setVerticalGap(verticalGap);
    }

    /**
     * With startGap 16, gap 8, endGap 12 and three items, the left offsets are 16, 8, 8 and the
     * right offsets 0, 0, 12. A single item gets 16 and 12. verticalGap stays 0 unless it is set.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.left = position == 0 ? startGap : gap;
        outRect.right = position == count - 1 ? endGap : 0;
        outRect.top = verticalGap;
        outRect.bottom = verticalGap;
    }
}
