package com.tormelin.common.view;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHelper {

    /** Rebinds all items of the list, for example after their data changed in place. */
    public static void refreshItems(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
