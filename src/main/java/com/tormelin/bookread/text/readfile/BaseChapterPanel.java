package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.ViewStubHolder;

import java.util.ArrayList;

/**
 * A panel on a pay page, inflated from its stub the first time it has data to show. bind checks
 * the data, inflates, then binds it; the lifecycle calls are passed on to the subclass.
 *
 * <p>The panels name some hooks differently; each name calls the next by default. Data check:
 * isDataValid, checkData, hasResponse, isBatchStyle. Once with the inflated view: findContentView,
 * initView, initViews, onDetach.
 */
public abstract class BaseChapterPanel<T> extends ViewStubHolder<T> {

    /** Takes the pay actions of the panel (buy, batch buy, recharge). */
    public interface PanelListener {
        void onPanelAction(ChapterData action);
    }

    protected final ViewStub stub;

    /** The inflated panel; null until the first valid bind. */
    protected View contentView;

    protected View rootView;

    protected View itemView;

    protected T data;

    protected PayInfoParagraph paragraph;

    /** Passes the panel's actions to the reader through the paragraph. */
    protected final PanelListener panelListener = new PanelListener() {
        @Override
        public void onPanelAction(ChapterData action) {
            if (paragraph != null) {
                paragraph.handleAction(action);
            }
        }
    };

    public BaseChapterPanel(ViewStub stub) {
        super(stub);
        this.stub = stub;
    }

    /** Shows the data when it is valid, inflating the panel first; hides the panel otherwise. */
    @Override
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
            onDetach(contentView);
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

    @Override
    public T getData() {
        return data;
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public View getRootView() {
        return rootView;
    }

    /** A view of the inflated panel, or null before inflation. */
    protected View findView(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void show() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    /** Fills the inflated panel with the data. */
    protected abstract void bindContent(View view, T data);

    @Override
    protected boolean isDataValid(T data) {
        return checkData(data);
    }

    protected boolean checkData(T data) {
        return hasResponse(data);
    }

    protected boolean hasResponse(T data) {
        return isBatchStyle(data);
    }

    protected boolean isBatchStyle(T data) {
        return true;
    }

    protected void findContentView(View view) {
    }

    @Override
    protected void initView(View view) {
    }

    protected void initViews(View view) {
    }

    /** Called once with the inflated view, after initViews. */
    protected void onDetach(View view) {
    }

    protected void onShow() {
    }

    public void onShown() {
        onShow();
    }

    @Override
    public void onResume() {
    }

    public void onStop() {
    }

    public void onAttach(ViewGroup parentView) {
    }

    /** The page with the panel was recycled. */
    protected void onRecycle() {
    }

    /** Nothing is released before the panel showed data. */
    protected void release() {
        if (contentView != null && data != null) {
            onRecycle();
        }
    }

    /** Drops what the panel's lists hold, when the page goes away. */
    public void releaseViews() {
        release();
    }

    public boolean isShowing() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    public boolean isPanelShowing() {
        return isShowing();
    }

    public boolean isPayInfoVisible() {
        return isShowing();
    }

    public boolean isDayMode() {
        return ReadSettings.getInstance().isDayMode();
    }

    /** Binds the current data again, for example after the theme changed. */
    @Override
    public void refresh() {
        if (data != null) {
            bind(data);
        }
    }

    /** The data changed: binds it again. */
    public void notifyDataChanged() {
        refresh();
    }

    public void applyTheme() {
        refresh();
    }

    /**
     * The panel's size changed: it is measured again and the paragraph showing it is redrawn.
     * toHeader also scrolls the panel back to its top.
     */
    public void updateLayout(boolean toHeader) {
        if (contentView != null) {
            if (toHeader) {
                contentView.scrollTo(0, 0);
            }
            contentView.requestLayout();
        }
        if (paragraph != null) {
            paragraph.requestRedraw();
        }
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

    /** Reports that the positions (track ids) of position id were seen. */
    protected void reportExposure(long id, ArrayList<String> positions) {
        AnalyticsReporter.reportExposure(id, positions);
    }

    /** Item style of the panel's lists: 0 by day, 1 at night. */
    protected int getAdapterMode() {
        return isDayMode() ? 0 : 1;
    }
}
