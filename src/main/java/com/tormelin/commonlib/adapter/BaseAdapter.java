/*
 * RecyclerView adapter whose holders are plain BaseHolder objects. The layout of each new item
 * view is picked by view type from the layout ids, and the view then passes through initView and
 * initItemView. On bind, the shared click listener is set, then bindView, bindData and onBindData
 * run in that order, so a subclass overrides the level it needs. Lists passed in are copied
 * element by element into items, so later changes to the caller's list do not show.
 */
package com.tormelin.commonlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over BaseHolder: each view type inflates the layout at its index in the layout ids.
 * Item views get the click listener; items are shown through bindView (which leads to bindData
 * and onBindData).
 */
public class BaseAdapter<D> extends RecyclerView.Adapter<BaseHolder> {
    /** The items shown; mListData is the same list. */
    protected final List<D> items = new ArrayList<>();
    /**
     * Second name for the same list, not a copy; both see every change.
     */
    protected final List<D> mListData = items;
    private final int[] layoutIds;
    private View.OnClickListener itemClickListener;

    public BaseAdapter(List<D> data, int layoutId) {
        this(data, new int[]{layoutId});
    }

    public BaseAdapter(List<D> data, int[] layoutIds) {
        this.layoutIds = layoutIds;
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setData(List<D> data) {
        setItems(data);
    }

    public void setItems(List<D> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type outside the array falls back to the first layout; with two layout ids, type
        // 5 inflates layoutIds[0].
        int layout = viewType >= 0 && viewType < layoutIds.length ? layoutIds[viewType] : layoutIds[0];
        // Not attached here, since RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        initView(view);
        initItemView(view, viewType);
        return new BaseHolder(view);
    }

    /** Called once for each item view created. */
    public void initView(View view) {
    }

    public void initItemView(View view, int viewType) {
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        // With no listener set, nothing is installed, so the view keeps whatever listener it
        // already had.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(itemClickListener);
        }
        // position indexes items directly; there is no loop mode here.
        bindView(holder, items.get(position), position);
    }

    protected void bindView(BaseHolder holder, D item, int position) {
        bindData(holder, item, position);
    }

    protected void bindData(BaseHolder holder, D item, int position) {
        onBindData(holder, item, position);
    }

    protected void onBindData(BaseHolder holder, D item, int position) {
    }
}
