package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served): the served 2.x layout (its
 * successor, io.github.scwang90:refresh-layout-kernel) under the 1.x name that layouts still use.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
