package com.scwang.smartrefresh.layout.b;

/** Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served): its RefreshLayout, under the shrunk name j_2. */
public interface j_2 extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
