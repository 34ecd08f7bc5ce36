package com.tormelin.commonlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with one selected item. Subclasses make holders in onCreateHolder; holders show
 * their item in bindData.
 */
public abstract class AbsRecyclerAdapter<D, VH extends AbsRecyclerAdapter.AbsViewHolder<D>> extends RecyclerView.Adapter<VH> {

    public abstract static class AbsViewHolder<D> extends RecyclerView.ViewHolder {

        public AbsViewHolder(View itemView) {
            super(itemView);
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

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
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

    public List<D> getDataList() {
        return items;
    }

    public List<D> getItems() {
        return items;
    }

    public boolean isItemSelected(D item) {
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
