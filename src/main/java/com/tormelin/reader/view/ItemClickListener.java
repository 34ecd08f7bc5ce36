package com.tormelin.reader.view;

/** A tap on one entry of a TextBannerView: its text and index. */
public interface ItemClickListener {
    void onItemClick(String data, int position);
}
