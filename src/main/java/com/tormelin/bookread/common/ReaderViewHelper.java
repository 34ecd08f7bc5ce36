package com.tormelin.bookread.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.commonlib.view.RecyclerViewUtil;

import viewhelper.ViewHelperImpl;

/**
 * Static facade forwarding each call unchanged to ViewHelperImpl.
 */
public class ReaderViewHelper {
    public static void prepareActivity(final Activity act) {
        ViewHelperImpl.prepareActivity(act);
    }

    public static void prepareView(View view) {
        ViewHelperImpl.prepareView(view);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        ViewHelperImpl.setViewBackground(view, drawable);
    }

    /** A list inside a scrolling page: no over-scroll glow and no nested scrolling of its own. */
    public static void setupRecyclerView(RecyclerView list) {
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setNestedScrollingEnabled(false);
    }

    /** A pager inside a scrolling page: no over-scroll glow on its pages' list. */
    public static void setupViewPager(ViewPager2 pager) {
        RecyclerViewUtil.disableOverScroll(pager);
    }
}
