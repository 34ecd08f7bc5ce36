package com.tormelin.widgets;

import android.view.View;

/**
 * Follows whether a view is on screen (attached and visible with all its parents) and tells
 * the listener each time that changes. The view forwards onVisibilityAggregated to it.
 */
public class ViewShowingTracker implements View.OnAttachStateChangeListener {

    public interface ShowingListener {
        void onShowStateChanged(boolean showNow);
    }

    private final View view;
    private final ShowingListener listener;
    private boolean attached;
    private boolean visible;
    private boolean showing;

    /** @param notifyNow tell the listener the current state right away */
    public ViewShowingTracker(View view, ShowingListener listener, boolean notifyNow) {
        this.view = view;
        this.listener = listener;
        this.attached = view.isAttachedToWindow();
        this.visible = view.isShown();
        view.addOnAttachStateChangeListener(this);
        update(notifyNow);
    }

    public boolean isShowing() {
        return showing;
    }

    public void onVisibilityAggregated(boolean isVisible) {
        visible = isVisible;
        update(false);
    }

    /** Stops following the view. */
    public void detach() {
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        attached = true;
        visible = v.isShown();
        update(false);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        attached = false;
        update(false);
    }

    private void update(boolean force) {
        boolean now = attached && visible;
        if (force || now != showing) {
            showing = now;
            listener.onShowStateChanged(now);
        }
    }
}
