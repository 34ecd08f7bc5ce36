package com.bigkoo.convenientbanner.holder;

import android.view.View;

/** Replacement for ConvenientBanner (com.bigkoo:convenientbanner, not served): makes the holder for each page from the page layout. */
public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
