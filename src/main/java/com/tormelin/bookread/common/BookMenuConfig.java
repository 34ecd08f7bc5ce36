package com.tormelin.bookread.common;

import android.app.Activity;
import android.view.View;

/**
 * The reader's bottom menu bar: the jump bar above it is hidden in listening mode, and opening or
 * closing the bar is told to the callback.
 */
public class BookMenuConfig {

    public interface MenuCallback {
        void onOpened(View view);

        void onClosed(View view);
    }

    private final Activity activity;

    private View bar;

    private View jumpLayout;

    private MenuCallback callback;

    private BookMenuConfig(Activity activity) {
        this.activity = activity;
    }

    public static BookMenuConfig create(Activity activity) {
        return new BookMenuConfig(activity);
    }

    public void setCallback(MenuCallback callback) {
        this.callback = callback;
    }

    public void setListener(MenuCallback callback) {
        setCallback(callback);
    }

    public void bindView(View bar) {
        this.bar = bar;
    }

    /** The jump (chapter progress) bar that the menu shows above itself. */
    public void attach(View jumpLayout) {
        this.jumpLayout = jumpLayout;
    }

    /**
     * Shows the menu state: the jump bar is hidden when asked or while listening. The callback is
     * told that the menu opened.
     */
    public void applyMenuState(boolean hideJump, boolean listening, boolean animate) {
        if (jumpLayout != null) {
            jumpLayout.setVisibility(hideJump || listening ? View.GONE : View.VISIBLE);
        }
        if (bar != null && callback != null) {
            callback.onOpened(bar);
        }
    }

    public void destroy() {
        if (bar != null && callback != null && !activity.isFinishing()) {
            callback.onClosed(bar);
        }
        callback = null;
        bar = null;
        jumpLayout = null;
    }
}
