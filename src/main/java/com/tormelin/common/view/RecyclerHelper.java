/*
 * Passes the list to RecyclerViewHelper.refreshItems, which rebinds all items when an adapter is
 * set.
 */
package com.tormelin.common.view;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerHelper {

    /** See RecyclerViewHelper.refreshItems. */
    public static void refreshRecycler(RecyclerView recyclerView) {
        RecyclerViewHelper.refreshItems(recyclerView);
    }
}
