package com.azoft.carousellayoutmanager;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the carousel layout manager (com.azoft.carousellayoutmanager, not served): items
 * of one size in a row (or column) around a centre item, at most setMaxVisibleItems(n) on each
 * side, each passed to the post-layout listener with its distance from the centre so it can be
 * scaled. In a circle the items wrap around.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    private final int orientation;
    private final boolean circle;
    private final List<OnCenterItemSelectionListener> listeners = new ArrayList<>();
    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;
    private int itemSize;
    private float scroll;
    private int centerItem = -1;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    public interface PostLayoutListener {
        ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
        this.circle = circleLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        listeners.add(listener);
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public int getCenterItemPosition() {
        int count = getItemCount();
        return count == 0 || itemSize == 0 ? 0 : mod(Math.round(scroll / itemSize), count);
    }

    /** Pixels to scroll so that the nearest item sits at the centre. */
    int getOffsetToCenter() {
        if (itemSize == 0) {
            return 0;
        }
        return Math.round(Math.round(scroll / itemSize) * (float) itemSize - scroll);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL && getChildCount() > 0;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL && getChildCount() > 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (itemSize == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemSize = orientation == RecyclerView.HORIZONTAL
                    ? getDecoratedMeasuredWidth(first) : getDecoratedMeasuredHeight(first);
            removeAndRecycleView(first, recycler);
        }
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int d, RecyclerView.Recycler recycler) {
        if (getItemCount() == 0 || itemSize == 0) {
            return 0;
        }
        if (!circle) {
            float max = (getItemCount() - 1) * (float) itemSize;
            d = (int) (Math.max(0, Math.min(max, scroll + d)) - scroll);
        }
        scroll += d;
        fill(recycler);
        return d;
    }

    @Override
    public void scrollToPosition(int position) {
        // Before the first layout itemSize is still 0, so the requested position is lost and the
        // carousel opens at item 0; the library instead keeps the position pending and applies it
        // at the next layout.
        scroll = position * (float) itemSize;
        requestLayout();
    }

    /**
     * A plain LinearSmoothScroller stops once the target item is on screen rather than when it is
     * centred, whereas the library's scroller works out the offset that centres it; here a
     * registered CenterScrollListener can slide it the rest of the way when scrolling goes idle.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        float direction = Math.signum(targetPosition - scroll / Math.max(1, itemSize));
        return orientation == RecyclerView.HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        float center = itemSize == 0 ? 0 : scroll / itemSize;
        int nearest = Math.round(center);
        int side = circle ? Math.min(maxVisibleItems, (count - 1) / 2) : maxVisibleItems;
        int extent = orientation == RecyclerView.HORIZONTAL ? getWidth() : getHeight();
        // Farthest first, so the items nearer the centre are drawn over them.
        for (int distance = side; distance >= 0; distance--) {
            for (int sign = -1; sign <= 1; sign += 2) {
                if (distance == 0 && sign > 0) {
                    continue;
                }
                int p = nearest + sign * distance;
                if (!circle && (p < 0 || p >= count)) {
                    continue;
                }
                View child = recycler.getViewForPosition(mod(p, count));
                addView(child);
                measureChildWithMargins(child, 0, 0);
                float diff = p - center;
                int w = getDecoratedMeasuredWidth(child);
                int h = getDecoratedMeasuredHeight(child);
                if (orientation == RecyclerView.HORIZONTAL) {
                    int cx = (int) (extent / 2f + diff * itemSize);
                    int top = (getHeight() - h) / 2;
                    layoutDecoratedWithMargins(child, cx - w / 2, top, cx - w / 2 + w, top + h);
                } else {
                    int cy = (int) (extent / 2f + diff * itemSize);
                    int left = (getWidth() - w) / 2;
                    layoutDecoratedWithMargins(child, left, cy - h / 2, left + w, cy - h / 2 + h);
                }
                if (postLayoutListener != null) {
                    ItemTransformation t = postLayoutListener.transformChild(child, diff, orientation);
                    if (t != null) {
                        child.setScaleX(t.scaleX);
                        child.setScaleY(t.scaleY);
                        child.setTranslationX(t.translationX);
                        child.setTranslationY(t.translationY);
                    }
                }
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        int newCenter = mod(nearest, count);
        if (newCenter != centerItem) {
            centerItem = newCenter;
            for (OnCenterItemSelectionListener l : listeners) {
                l.onCenterItemChanged(newCenter);
            }
        }
    }

    private static int mod(int value, int count) {
        return ((value % count) + count) % count;
    }
}
