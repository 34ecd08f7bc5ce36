package com.tormelin.common.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.commonlib.utils.DensityUtils;

/** Scrolling settings of lists placed inside a scrolling panel. */
public class ViewUtils {

    /** Scrolls back to the top left. */
    public static void resetScroll(View view) {
        view.scrollTo(0, 0);
    }

    /** Start and end padding in dp; items may scroll into the padding. */
    public static void setPaddings(RecyclerView list, int startDp, int endDp) {
        list.setPaddingRelative(DensityUtils.dp2px(startDp), list.getPaddingTop(), DensityUtils.dp2px(endDp), list.getPaddingBottom());
        list.setClipToPadding(false);
    }

    /** A fling on the list no longer scrolls it on. */
    public static void disableFling(RecyclerView list) {
        list.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                return true;
            }
        });
    }

    public static void enableFling(RecyclerView list) {
        list.setOnFlingListener(null);
    }

    /** The list leaves vertical scrolling to the panel around it. */
    public static void disableScroll(RecyclerView list) {
        list.setNestedScrollingEnabled(false);
    }

    /** As disableScroll, for the list inside a ViewPager2. */
    public static void disablePagerFling(ViewPager2 pager) {
        View child = pager.getChildAt(0);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).setNestedScrollingEnabled(false);
            ((RecyclerView) child).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
