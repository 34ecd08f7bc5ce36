package com.tormelin.reader.bookstore;

import android.view.View;

/** A tap on an item of a store list. */
public interface OnItemClickListener {
    void onItemClick(View view, Object item, int position);
}
