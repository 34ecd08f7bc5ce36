/*
 * A NestedScrollView that passes each new vertical scroll offset to a single listener. Setting a
 * listener replaces the one before it.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/** A NestedScrollView that reports its scroll position. */
public class NestedScrollListenerView extends NestedScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener scrollListener;

    public NestedScrollListenerView(Context context) {
        super(context);
    }

    public NestedScrollListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after super, so the scroll position is already updated. Only the new top offset t
        // is passed on; horizontal and old values are dropped.
        if (scrollListener != null) {
            scrollListener.onScroll(t);
        }
    }
}
