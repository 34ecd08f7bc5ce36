package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tormelin.bookread.setting.ReadSettings;

/**
 * A panel on a pay page, inflated from its stub the first time it has data to show. bind checks
 * the data, inflates, then binds it; the lifecycle calls are passed on to the subclass.
 */
public abstract class BaseChapterPanel<T> {

    protected final ViewStub stub;

    /** The inflated panel; null until the first valid bind. */
    protected View contentView;

    protected View rootView;

    protected View itemView;

    protected T data;

    protected PayInfoParagraph paragraph;

    public BaseChapterPanel(ViewStub stub) {
        this.stub = stub;
    }

    /** Shows the data when it is valid, inflating the panel first; hides the panel otherwise. */
    public void bind(T data) {
        this.data = data;
        if (data == null || !isDataValid(data)) {
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
            return;
        }
        if (contentView == null && stub != null && stub.getParent() != null) {
            contentView = stub.inflate();
            rootView = contentView;
            itemView = contentView;
            findContentView(contentView);
            initView(contentView);
            initViews(contentView);
        }
        if (contentView == null) {
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        bindContent(contentView, data);
        onShow();
    }

    public void bindData(T data) {
        bind(data);
    }

    public T getData() {
        return data;
    }

    public View getView() {
        return contentView;
    }

    public View getRootView() {
        return rootView;
    }

    /** Fills the inflated panel with the data. */
    protected abstract void bindContent(View view, T data);

    protected boolean isDataValid(T data) {
        return true;
    }

    protected void findContentView(View view) {
    }

    protected void initView(View view) {
    }

    protected void initViews(View view) {
    }

    protected void onShow() {
    }

    public void onShown() {
        onShow();
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onAttach(ViewGroup parentView) {
    }

    protected void onDetach(View view) {
    }

    /** The page with the panel was recycled. */
    protected void onRecycle() {
        if (contentView != null) {
            onDetach(contentView);
        }
    }

    protected void release() {
        onRecycle();
    }

    public boolean isShowing() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    public boolean isPanelShowing() {
        return isShowing();
    }

    public boolean isDayMode() {
        return ReadSettings.getInstance().isDayMode();
    }

    /** Binds the current data again, for example after the theme changed. */
    public void refresh() {
        if (data != null) {
            bind(data);
        }
    }

    public void applyTheme() {
        refresh();
    }

    public void setPayInfoParagraph(PayInfoParagraph paragraph) {
        this.paragraph = paragraph;
    }

    public void updatePayInfo(PayInfoParagraph paragraph) {
        setPayInfoParagraph(paragraph);
        refresh();
    }

    public void reportExposure() {
    }

    /** Item style of the panel's lists: 0 by day, 1 at night. */
    protected int getAdapterMode() {
        return isDayMode() ? 0 : 1;
    }
}
