package com.bigkoo.convenientbanner.listener;

/** Replacement for ConvenientBanner (com.bigkoo:convenientbanner, not served): its item click listener. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
