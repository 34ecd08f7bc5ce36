package com.xiaofeng.flowlayoutmanager;

/** Replacement for FlowLayoutManager (com.xiaofeng.android:flowlayoutmanager, not served): how a row is aligned. */
public enum Alignment {
    LEFT, RIGHT, CENTER
}
