package com.tormelin.common;

import android.view.View;
import android.view.ViewStub;

/**
 * Shows one item in the layout of a ViewStub, which is inflated the first time there is
 * something to show.
 *
 * <p>bind keeps the item and, when isDataValid accepts it, inflates the stub if needed and binds
 * it; otherwise the view is hidden. Hooks, each calling the next by default: onInflated,
 * onViewInflated, initView (once, with the new view); onBindData, bindData(View, T) (each bind);
 * isDataValid, shouldShow (by default: item not null).
 */
public class ViewStubHolder<T> {
    protected final ViewStub viewStub;
    private View view;
    private T data;

    public ViewStubHolder(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    public T getData() {
        return data;
    }

    /** The inflated view, or null. */
    public View getView() {
        return view;
    }

    /** Same as getView: the inflated view, or null before the first bind inflated the stub. */
    public View getContentView() {
        return view;
    }

    public void bindData(T item) {
        bind(item);
    }

    public void bind(T item) {
        this.data = item;
        if (!isDataValid(item)) {
            hide();
            return;
        }
        if (view == null) {
            view = viewStub.inflate();
            onInflated(view);
        }
        view.setVisibility(View.VISIBLE);
        onBindData(view, item);
    }

    public void refresh() {
        bind(data);
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected boolean isDataValid(T item) {
        return shouldShow(item);
    }

    protected boolean shouldShow(T item) {
        return item != null;
    }

    protected void onInflated(View view) {
        onViewInflated(view);
    }

    protected void onViewInflated(View view) {
        initView(view);
    }

    protected void initView(View view) {
    }

    protected void onBindData(View view, T item) {
        bindData(view, item);
    }

    protected void bindData(View view, T item) {
    }

    /** Inflates the stub now, hidden until an item is bound. */
    public void prepare() {
        if (view == null) {
            view = viewStub.inflate();
            onInflated(view);
            view.setVisibility(View.GONE);
        }
    }

    public void updateData(T item) {
        bind(item);
    }

    /** Marks the view as activated (styles may follow that state). */
    public void setActive(boolean active) {
        if (view != null) {
            view.setActivated(active);
        }
    }

    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Called when the screen holding the stub resumes. */
    public void onResume() {
    }
}
