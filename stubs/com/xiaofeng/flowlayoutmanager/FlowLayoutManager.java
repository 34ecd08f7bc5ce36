/*
 * Lays out all items in onLayoutChildren by filling each row up to the width inside the padding,
 * then shifts each finished row by the alignment. It keeps one scrollY offset, which
 * scrollVerticallyBy keeps between zero and the content height minus the view height.
 */
package com.xiaofeng.flowlayoutmanager;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for FlowLayoutManager (com.xiaofeng.android:flowlayoutmanager, not served): lays
 * items out left to right, wrapping onto a new row when one is full, each row aligned as set, and
 * scrolls vertically. Tag lists are short, so every item is laid out.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private Alignment alignment = Alignment.LEFT;
    private int scrollY;
    private int contentHeight;

    public FlowLayoutManager() {
    }

    /** The orientation is the direction the rows stack; rows always stack vertically here. */
    public FlowLayoutManager(int orientation) {
    }

    public FlowLayoutManager setAlignment(Alignment alignment) {
        this.alignment = alignment;
        requestLayout();
        return this;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int y = getPaddingTop();
        List<View> row = new ArrayList<>();
        List<Rect> rowRects = new ArrayList<>();
        int x = left;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            if (x + w > right && !row.isEmpty()) {
                placeRow(row, rowRects, right - x);
                y += rowHeight;
                x = left;
                rowHeight = 0;
            }
            row.add(child);
            rowRects.add(new Rect(x, y, x + w, y + h));
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        placeRow(row, rowRects, right - x);
        contentHeight = y + rowHeight + getPaddingBottom();
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollY);
    }

    private void placeRow(List<View> row, List<Rect> rects, int free) {
        int shift = alignment == Alignment.RIGHT ? free : alignment == Alignment.CENTER ? free / 2 : 0;
        for (int i = 0; i < row.size(); i++) {
            Rect r = rects.get(i);
            layoutDecoratedWithMargins(row.get(i), r.left + shift, r.top, r.right + shift, r.bottom);
        }
        row.clear();
        rects.clear();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int consumed = Math.max(-scrollY, Math.min(max - scrollY, dy));
        scrollY += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
