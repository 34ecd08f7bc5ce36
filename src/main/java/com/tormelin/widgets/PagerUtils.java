package com.tormelin.widgets;

import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;

import java.util.List;

public class PagerUtils {

    /** Shows pages in the pager through adapter, setting the adapter first when needed. */
    public static <T> void bindPages(ViewPager2 pager, AbsRecycleViewAdapter<T, ?> adapter, List<T> pages) {
        if (pager.getAdapter() != adapter) {
            pager.setAdapter(adapter);
        }
        adapter.setDataArray(pages);
    }
}
