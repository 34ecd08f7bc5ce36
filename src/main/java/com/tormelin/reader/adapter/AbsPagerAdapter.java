package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that splits its items into pages of pageSize items (one by default). A subclass
 * makes a page view in createPageView and fills it in bindPageView. In loop mode the pages repeat
 * many times over, so the pager can be moved on without end; positions are then taken modulo
 * getRealCount.
 */
public abstract class AbsPagerAdapter<T> extends PagerAdapter {
    private static final int LOOP_TIMES = 10000;

    public interface PagerItemClickListener<T> {
        void onItemClick(View view, T data);
    }

    protected final List<T> items = new ArrayList<>();
    protected PagerItemClickListener<T> itemClickListener;
    private int pageSize = 1;
    private boolean loop;

    protected abstract View createPageView(Context context);

    protected abstract void bindPageView(View view, List<T> pageItems, int page);

    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
        notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        notifyDataSetChanged();
    }

    /** Loops the pages, so that a pager scrolling by itself never reaches the end. */
    public void setAutoScroll(boolean autoScroll) {
        setLoop(autoScroll);
    }

    /** Same as setAutoScroll. */
    public void setAutoLoop(boolean autoLoop) {
        setLoop(autoLoop);
    }

    public boolean isLoop() {
        return loop;
    }

    public void setItemClickListener(PagerItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClickListener(PagerItemClickListener<T> listener) {
        setItemClickListener(listener);
    }

    /** The number of distinct pages. */
    public int getRealCount() {
        return (items.size() + pageSize - 1) / pageSize;
    }

    public List<T> getPageData(int page) {
        int start = page * pageSize;
        if (page < 0 || start >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList(start, Math.min(start + pageSize, items.size())));
    }

    @Override
    public int getCount() {
        int real = getRealCount();
        return loop && real > 1 ? real * LOOP_TIMES : real;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int page = position % getRealCount();
        View view = createPageView(container.getContext());
        bindPageView(view, getPageData(page), page);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
