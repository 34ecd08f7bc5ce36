package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Replacement for the carousel layout manager's CenterScrollListener (com.azoft.carousellayoutmanager,
 * not served): when scrolling stops, the nearest item is slid to the centre.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lm instanceof CarouselLayoutManager) {
            CarouselLayoutManager carousel = (CarouselLayoutManager) lm;
            int offset = carousel.getOffsetToCenter();
            if (offset != 0) {
                if (carousel.getOrientation() == RecyclerView.HORIZONTAL) {
                    recyclerView.smoothScrollBy(offset, 0);
                } else {
                    recyclerView.smoothScrollBy(0, offset);
                }
            }
        }
    }
}
