package com.tormelin.commonlib.common;

import android.content.Context;
import android.view.View;

/**
 * A popup sized to its content, placed next to an anchor, without animation. Subclasses give the
 * content and its holder through createContentView / createViewHolder or their other names
 * createView / createHolder.
 */
public abstract class ArrowPopupWindow<VH extends AbsPopupWindow.ViewHolder> extends AbsPopupWindow<VH> {

    public ArrowPopupWindow(Context context) {
        super(context);
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    protected boolean isWrapContent() {
        return true;
    }

    @Override
    protected View createContentView(Context context) {
        return createView(context);
    }

    @Override
    protected VH createViewHolder() {
        return createHolder();
    }

    /** Content view, for subclasses that do not override createContentView. */
    protected View createView(Context context) {
        return null;
    }

    /** Holder, for subclasses that do not override createViewHolder. */
    protected VH createHolder() {
        return null;
    }
}
