/*
 * Backs a ListView or GridView with a list of items and one selected item. getView creates a
 * holder through onCreateHolder only for a new row, and for a recycled row reads the holder back
 * from the view's tag. It then records the position on the holder and binds the item. Every change
 * to the items or to the selection calls notifyDataSetChanged, so the view rebinds its rows.
 */
package com.tormelin.commonlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of a GridView or ListView with one selected item. Subclasses make holders in
 * onCreateHolder (kept as the view's tag and reused); holders show their item in bindData.
 */
public abstract class AbsRecyclerAdapter<D, VH extends AbsRecyclerAdapter.AbsViewHolder<D>> extends BaseAdapter {

    /**
     * Plain row holder; the adapter, not the holder, writes layoutPosition before each bind.
     */
    public abstract static class AbsViewHolder<D> {
        public final View itemView;
        /**
         * Package-private so only the adapter sets it; a reused row gets a new value each time it
         * shows another position.
         */
        int layoutPosition;

        public AbsViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position of the item this holder shows. */
        public int getLayoutPosition() {
            return layoutPosition;
        }

        protected abstract void bindData(D item);
    }

    protected final Context context;
    private final List<D> items = new ArrayList<>();
    private D selected;

    public AbsRecyclerAdapter(Context context) {
        this.context = context;
    }

    protected abstract VH onCreateHolder(ViewGroup parent, int viewType);

    protected View inflate(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            // Stored as the tag so that when this row comes back as convertView it leads to the
            // same holder.
            holder = onCreateHolder(parent, getItemViewType(position));
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            // Relies on every convertView having been made by this adapter, so its tag is a VH.
            holder = (VH) convertView.getTag();
        }
        // Set before bindData so the holder can read its own position while binding.
        holder.layoutPosition = position;
        holder.bindData(items.get(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    public void setDataList(List<D> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<D> list) {
        setDataList(list);
    }

    public void setDataArray(List<D> list) {
        setDataList(list);
    }

    public List<D> getDataList() {
        return items;
    }

    /** The selected items: the one selected, or none. */
    public List<D> getItems() {
        // At most one element, and the list is immutable, so callers cannot add to it.
        return selected == null ? Collections.<D>emptyList() : Collections.singletonList(selected);
    }

    public boolean isItemSelected(D item) {
        // Compares by identity, not equals: an equal but different object is not selected, and
        // null never counts.
        return item != null && item == selected;
    }

    public void setSelectedItem(D item) {
        selected = item;
        notifyDataSetChanged();
    }

    public void selectItem(D item) {
        setSelectedItem(item);
    }

    /** Selects the item at position; an index outside the list clears the selection. */
    public void setSelectedPosition(int position) {
        setSelectedItem(position >= 0 && position < items.size() ? items.get(position) : null);
    }

    public void selectPosition(int position) {
        setSelectedPosition(position);
    }
}
