/*
 * Passes refreshVisibleItems straight to RecyclerViewUtil, which rebinds on-screen rows or falls
 * back to a full refresh.
 */
package com.tormelin.commonlib.view;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {

    /** See RecyclerViewUtil.refreshVisibleItems. */
    public static void refreshVisibleItems(RecyclerView list) {
        RecyclerViewUtil.refreshVisibleItems(list);
    }
}
