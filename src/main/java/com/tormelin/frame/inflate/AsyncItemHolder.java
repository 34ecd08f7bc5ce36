package com.tormelin.frame.inflate;

import android.content.Context;
import android.view.View;

import com.tormelin.frame.activity.DayModeUtils;

/**
 * Shows one item in the layout of an AsyncViewStub, which is inflated only when there is
 * something to show.
 *
 * <p>bindData(T) keeps the item and, when canShow accepts it, inflates the layout if needed and
 * binds it; otherwise the view is hidden. Hooks, each calling the next by default: onViewInflated,
 * onViewCreated, bindView (once, with the new view); onBindView, onBindData, bindData(View, T)
 * (each time an item is shown); canShow, shouldShow (by default: item not null); then onShow.
 */
public abstract class AsyncItemHolder<T> {
    protected AsyncViewStub viewStub;
    private View contentView;
    private T data;
    private int exposeCount;

    public AsyncItemHolder(AsyncViewStub viewStub) {
        this.viewStub = viewStub;
    }

    /** Gives a holder made without a stub the one it shows in (a list item makes it). */
    public void setViewStub(AsyncViewStub viewStub) {
        this.viewStub = viewStub;
    }

    public Context getContext() {
        return viewStub.getContext();
    }

    public T getData() {
        return data;
    }

    /** The inflated view, or null before inflation. */
    public View getContentView() {
        return contentView;
    }

    /** Same as getContentView: the holder's inflated view, or null before inflation. */
    public View getItemView() {
        return contentView;
    }

    public boolean isHolderLoaded() {
        return contentView != null;
    }

    /** Starts inflating the layout ahead of the first item. */
    public void init() {
        inflate(false);
    }

    public void initView() {
        init();
    }

    public void setData(T item) {
        bindData(item);
    }

    public void bind(T item) {
        bindData(item);
    }

    public void bindData(T item) {
        this.data = item;
        if (!canShow(item)) {
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
            updateVisibility();
            return;
        }
        if (contentView == null) {
            inflate(true);
            return;
        }
        show();
    }

    /** Binds the current item again, for example after the skin changed. */
    public void refresh() {
        onRefresh();
        bindData(data);
    }

    public void refreshHolder() {
        refresh();
    }

    private void inflate(final boolean showWhenReady) {
        viewStub.inflateAsync(new AsyncViewStub.OnInflateListener() {
            @Override
            public void onInflated(View view) {
                if (contentView == null) {
                    contentView = view;
                    onViewInflated(view);
                }
                if (showWhenReady || data != null) {
                    bindData(data);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    private void show() {
        contentView.setVisibility(View.VISIBLE);
        onBindView(contentView, data);
        refreshMask();
        updateVisibility();
        onShow();
    }

    protected boolean canShow(T item) {
        return shouldShow(item);
    }

    protected boolean shouldShow(T item) {
        return item != null;
    }

    protected void onViewInflated(View view) {
        onViewCreated(view);
    }

    protected void onViewCreated(View view) {
        bindView(view);
    }

    protected void bindView(View view) {
    }

    protected void onBindView(View content, T item) {
        onBindData(content, item);
    }

    protected void onBindData(View content, T item) {
        bindData(content, item);
    }

    protected void bindData(View content, T item) {
    }

    /** Called each time an item has been shown. */
    protected void onShow() {
    }

    /** Called after the visibility of the view may have changed. */
    protected void updateVisibility() {
    }

    /** Applies the day or night look to the view; called when shown and on skin changes. */
    protected void refreshMask() {
    }

    public void onSkinChanged() {
        if (contentView != null) {
            refreshMask();
        }
    }

    public void refreshStyle() {
        onSkinChanged();
    }

    public void refreshSkin() {
        onSkinChanged();
    }

    public boolean isDayMode() {
        return DayModeUtils.isDayMode(getContext());
    }

    public boolean isNightMode() {
        return !isDayMode();
    }

    /** Counts one exposure of the item to the user. */
    public void onExpose() {
        exposeCount++;
        onExposed();
    }

    public void onExposed() {
    }

    public int getExposeCount() {
        return exposeCount;
    }

    protected void onRefresh() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
