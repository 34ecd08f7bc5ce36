package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.b.j_2;

/** Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served): its OnRefreshListener, under the shrunk name d; b is onRefresh. */
public interface d {
    void b(j_2 refreshLayout);
}
