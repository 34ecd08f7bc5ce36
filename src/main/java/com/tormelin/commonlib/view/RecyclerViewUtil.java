package com.tormelin.commonlib.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.analytics.TrackingCallback;

/** Refreshing, exposure reporting and clean-up of lists. */
public class RecyclerViewUtil {

    public static void refreshAll(RecyclerView list) {
        if (list != null && list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    /** Rebinds only the items now on screen. */
    public static void refreshVisibleItems(RecyclerView list) {
        if (list == null || list.getAdapter() == null || !(list.getLayoutManager() instanceof LinearLayoutManager)) {
            refreshAll(list);
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        if (first >= 0 && last >= first) {
            list.getAdapter().notifyItemRangeChanged(first, last - first + 1);
        }
    }

    public static void refreshView(ViewPager2 pager) {
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    /** Tells the holders now on screen that they were seen (TrackingCallback.onTracked). */
    public static void exposeVisibleItems(RecyclerView list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(child);
            if (holder instanceof TrackingCallback && child.getLocalVisibleRect(new android.graphics.Rect())) {
                ((TrackingCallback) holder).onTracked();
            }
        }
    }

    public static void dispatchExposure(RecyclerView list) {
        exposeVisibleItems(list);
    }

    public static void dispatchItemExposure(RecyclerView list) {
        exposeVisibleItems(list);
    }

    public static void disableOverScroll(RecyclerView list) {
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** The list a ViewPager2 shows its pages in (its first child), or null. */
    private static RecyclerView innerList(ViewPager2 pager) {
        if (pager != null && pager.getChildCount() > 0 && pager.getChildAt(0) instanceof RecyclerView) {
            return (RecyclerView) pager.getChildAt(0);
        }
        return null;
    }

    /** Tells the pages now on screen that they were seen. */
    public static void dispatchExposure(ViewPager2 pager) {
        exposeVisibleItems(innerList(pager));
    }

    public static void disableOverScroll(ViewPager2 pager) {
        RecyclerView list = innerList(pager);
        if (list != null) {
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /** Lets the list's views go when the list is no longer used. */
    public static void recycle(RecyclerView list) {
        if (list != null) {
            list.setAdapter(null);
        }
    }
}
