package com.tormelin.common.view;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewThemeUtil {

    /** Rebinds the items so they pick up the new day or night colours. */
    public static void notifyThemeChanged(RecyclerView recyclerView) {
        RecyclerViewHelper.refreshItems(recyclerView);
    }
}
