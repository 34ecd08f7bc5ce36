package com.tormelin.commonlib.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one item of an AbsRecycleViewAdapter. The adapter calls bindData with the item;
 * a holder overrides bindData, or bind or bindItem, which bindData leads to.
 */
public class AbsRecycleViewHolder<D> extends RecyclerView.ViewHolder {
    private D data;

    public AbsRecycleViewHolder(View itemView) {
        super(itemView);
    }

    /** The item last bound. */
    public D getData() {
        return data;
    }

    void setData(D data) {
        this.data = data;
    }

    public void bindData(D data, int position) {
        bind(data, position);
    }

    public void bind(D data, int position) {
        bindItem(data, position);
    }

    public void bindItem(D data, int position) {
    }
}
