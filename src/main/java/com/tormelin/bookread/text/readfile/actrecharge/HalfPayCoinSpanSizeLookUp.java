/*
 * Tells a GridLayoutManager how many cells each coin item spans by asking the adapter whether the
 * item at that position is full span.
 */
package com.tormelin.bookread.text.readfile.actrecharge;

import androidx.recyclerview.widget.GridLayoutManager;

import com.tormelin.bookread.text.readfile.PayCoinBundleAdapter;

/** Full-span coin items take the whole row of the grid; the others one cell. */
public class HalfPayCoinSpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {

    private final PayCoinBundleAdapter adapter;

    private final GridLayoutManager layoutManager;

    public HalfPayCoinSpanSizeLookUp(PayCoinBundleAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // With a span count of 3, a full-span item returns 3 and fills its row; any other item
        // returns 1.
        return adapter.isFullSpan(adapter.getItem(position)) ? layoutManager.getSpanCount() : 1;
    }
}
