package com.tormelin.frame.inflate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Content of a dialog (see BaseDialogFragmentWithViewHolder): inflates its layout, shows the
 * item and follows the dialog's lifecycle. dismiss asks the dialog to close.
 *
 * <p>Hooks, each calling the next by default: onViewInflated, onViewCreated, initView (once, with
 * the view); onBindData, bindContent, bindView, bindData(View, T) (each bind); onShow,
 * exposeOnShow, onExposure (when the dialog shows).
 */
public class DialogViewHolder<T> {

    public interface CloseListener {
        void onClose();
    }

    protected final Context context;
    protected T data;
    protected View rootView;
    public CloseListener closeListener;
    private final int layoutId;
    private boolean showing;

    public DialogViewHolder(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public Context getContext() {
        return context;
    }

    public T getData() {
        return data;
    }

    public View getRootView() {
        return rootView;
    }

    /** The content view, inflated on the first call; binds the item when there is one. */
    public View createView(ViewGroup parent) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            onViewInflated(rootView);
        }
        if (data != null) {
            onBindData(rootView, data);
        }
        return rootView;
    }

    public void setData(T item) {
        this.data = item;
    }

    /** Keeps item and shows it at once when the view exists. */
    public void bindData(T item) {
        this.data = item;
        if (rootView != null && item != null) {
            onBindData(rootView, item);
        }
    }

    public void updateData(T item) {
        bindData(item);
    }

    public void refresh() {
        bindData(data);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Called by the dialog when it has been shown. */
    public void onDialogShown() {
        showing = true;
        onShow();
    }

    /** Called by the dialog when its view is gone. */
    public void onDialogGone() {
        showing = false;
        onDestroy();
        release();
    }

    public void dismiss() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    protected void onViewInflated(View view) {
        onViewCreated(view);
    }

    protected void onViewCreated(View view) {
        initView(view);
    }

    public void initView(View view) {
        bindViews(view);
        initViews(view);
    }

    /** Sets up the views, once, after bindViews. */
    public void initViews(View view) {
    }

    /** Finds and sets up the views, once, from initView. */
    protected void bindViews(View view) {
    }

    /** Drops what the content holds once the dialog's view is gone. */
    public void release() {
    }

    protected void onBindData(View view, T item) {
        bindContent(view, item);
    }

    protected void bindContent(View view, T item) {
        bindView(view, item);
    }

    protected void bindView(View view, T item) {
        bindData(view, item);
    }

    protected void bindData(View view, T item) {
    }

    protected void onShow() {
        exposeOnShow();
    }

    protected void exposeOnShow() {
        onExposure();
    }

    protected void onExposure() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Same as getData. */
    public T getCurrentData() {
        return data;
    }

    /** Same as dismiss: asks the dialog to close. */
    public void dismissPop() {
        dismiss();
    }

    /** The activity the dialog is shown in, or null when the context has none. */
    public android.app.Activity getHostActivity() {
        return com.tormelin.ActivityResolver.fromContext(context);
    }

    /** Whether the screen behind the dialog is in day mode (see DayModeUtils). */
    public boolean isDayMode() {
        return com.tormelin.frame.activity.DayModeUtils.isDayMode(context);
    }

    /**
     * Whether the dialog takes its light (day) look; over the reader this follows the reader's
     * day/night setting, as isDayMode does.
     */
    public boolean isReading() {
        return isDayMode();
    }

    /** What a click in the dialog is reported against in analytics: the item shown. */
    public Object getReportTarget() {
        return data;
    }
}
