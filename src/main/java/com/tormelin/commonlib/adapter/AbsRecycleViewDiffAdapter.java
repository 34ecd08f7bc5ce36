/*
 * Replaces the adapter's items with a new list and lets DiffUtil work out the inserts, removals
 * and moves between the old and new copies. Binding then goes through bindView with the item's
 * index and the view type. Both lists are copied before the diff, so the callback compares fixed
 * snapshots while the live list is swapped.
 */
package com.tormelin.commonlib.adapter;

import android.content.Context;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * AbsRecycleViewAdapter that takes new lists with submitData and updates only the items that
 * changed (compared with equals). Items are bound through bindView.
 */
public abstract class AbsRecycleViewDiffAdapter<D, VH extends AbsRecycleViewHolder<D>> extends AbsRecycleViewAdapter<D, VH> {

    public AbsRecycleViewDiffAdapter(Context context) {
        super(context);
    }

    public void submitData(List<D> list) {
        // Copied because the live list is cleared below, which would otherwise also empty the old
        // side of the diff.
        final List<D> oldList = new ArrayList<>(getItems());
        final List<D> newList = list == null ? new ArrayList<D>() : new ArrayList<>(list);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // Identity uses the same equals test as content, so an item that changed counts as
                // one removal plus one insertion, never as an in-place change.
                return areContentsTheSame(oldPosition, newPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                D a = oldList.get(oldPosition);
                D b = newList.get(newPosition);
                return a == null ? b == null : a.equals(b);
            }
        });
        // The live list must already hold the new items when updates are dispatched, because
        // RecyclerView reads positions against it as the notifications arrive.
        getItems().clear();
        getItems().addAll(newList);
        result.dispatchUpdatesTo(this);
    }

    @Override
    public void bindItem(VH holder, D data, int position, int actualPosition) {
        bindView(holder, data, actualPosition, getItemViewType(position));
    }

    public void bindView(VH holder, D item, int position, int type) {
        holder.bindData(item, position);
    }
}
