/*
 * Mirrors a ViewPager2 in a horizontally scrolling row of tab views. setViewPager reads the tab
 * list from the pager's adapter, builds one view per tab in the inner strip and registers a page
 * callback. From then on, a page change runs select, which restyles every tab and centres the
 * chosen one; the change can come from a swipe or from a tab tap through setCurrentTab. Strip
 * children and the tabs list share indexes, so both must come from the same setViewPager call.
 */
package com.tormelin.reader.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * The tab strip of a ViewPager2 whose adapter is a TabFragmentAdapter: one view per tab (made by
 * the tab's TabViewCreator), a tap selects the page, and the selected tab scrolls into view.
 */
public class TabPagerLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private ViewPager2 pager;
    private List<TabItem> tabs;
    private int selected = -1;
    private OnScrollListener scrollListener;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(state);
            }
        }
    };

    public TabPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setViewPager(ViewPager2 viewPager) {
        // Drops the callback from the previous pager so its page changes stop driving this strip.
        if (pager != null) {
            pager.unregisterOnPageChangeCallback(pageCallback);
        }
        pager = viewPager;
        strip.removeAllViews();
        selected = -1;
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        // Any other adapter leaves tabs null, so the strip stays empty and select does nothing.
        tabs = adapter instanceof TabFragmentAdapter ? ((TabFragmentAdapter) adapter).getTabs() : null;
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                final int index = i;
                View tab = tabs.get(i).tabViewCreator.create(tabs.get(i));
                tab.setOnClickListener(v -> setCurrentTab(index));
                strip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        viewPager.registerOnPageChangeCallback(pageCallback);
        // Styles and centres the page already shown without waiting for a page change.
        select(viewPager.getCurrentItem());
    }

    public void setCurrentTab(int index) {
        if (pager != null) {
            pager.setCurrentItem(index);
        }
    }

    private void select(int position) {
        // An empty strip or an index past its end is ignored, e.g. current item 0 with no tabs.
        if (tabs == null || position < 0 || position >= strip.getChildCount()) {
            return;
        }
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.get(i).tabViewCreator.setSelected(strip.getChildAt(i), i == position);
        }
        selected = position;
        View tab = strip.getChildAt(position);
        // Centres the tab: a tab at left 300 and 100 wide in a 400-wide view gives 300 - (400 -
        // 100) / 2 = 150.
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }

    public interface OnScrollListener {
        /** The pager's scroll state (ViewPager2.SCROLL_STATE_*). */
        void onScrollStateChanged(int newState);
    }
}
