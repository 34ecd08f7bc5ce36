package com.tormelin.bookread.text;

import android.content.Context;
import android.view.View;

/**
 * Content of a panel that is built only when the panel is first entered. enter creates the view
 * once, then lets the subclass load its data each time.
 */
public abstract class LazyContentLoader {

    private View contentView;

    /** Builds the panel content. */
    public abstract View createView(Context context);

    /** The panel was entered; first is true the first time. */
    protected abstract void onEnter(boolean first);

    /** Loads or refreshes the panel data. */
    protected abstract void loadContent(boolean isRefresh);

    public View getContentView() {
        return contentView;
    }

    /** Creates the view when needed, then enters the panel; returns the content view. */
    public View enter(Context context, boolean refresh) {
        boolean first = contentView == null;
        if (first) {
            contentView = createView(context);
        }
        onEnter(first);
        loadContent(refresh);
        return contentView;
    }

    /** Drops the content view; the next enter builds it again. */
    public void release() {
        contentView = null;
    }
}
