package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.b.j_2;
import com.scwang.smartrefresh.layout.c.d;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served): the served 2.x layout (its
 * successor, io.github.scwang90:refresh-layout-kernel) under the 1.x name. a sets the refresh
 * listener, s enables loading more and h ends a refresh, under the shrunk callers' names.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements j_2 {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public j_2 a(d listener) {
        setOnRefreshListener(layout -> listener.b(this));
        return this;
    }

    public j_2 s(boolean enabled) {
        setEnableLoadMore(enabled);
        return this;
    }

    /** Turns pulling the content past its edges on or off (l under the shrunk name). */
    public j_2 l(boolean enabled) {
        setEnableOverScrollDrag(enabled);
        return this;
    }

    /** Turns loading more when the list reaches its end on or off (b under the shrunk name). */
    public j_2 b(boolean enabled) {
        setEnableAutoLoadMore(enabled);
        return this;
    }

    public j_2 h() {
        finishRefresh();
        return this;
    }
}
