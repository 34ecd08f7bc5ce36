package com.orient.tea.barragephoto.adapter;

import android.content.Context;
import android.view.View;

import com.orient.tea.barragephoto.model.DataSource;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Replacement for Muti-Barrage's adapter (com.orient.tea.barragephoto, not served): the queue of
 * items the BarrageView sends across. getItemLayout gives an item's layout and onCreateViewHolder
 * makes its holder; add adds an item, addList a list, and j empties the queue, under the shrunk
 * callers' name.
 */
public abstract class BarrageAdapter<T extends DataSource> {
    private final LinkedList<T> pending = new LinkedList<>();
    private final List<T> shown = new ArrayList<>();
    private final AdapterListener<T> listener;
    private int rounds;

    public interface AdapterListener<T extends DataSource> {
        void onItemClick(BarrageViewHolder<T> holder, T item);
    }

    public BarrageAdapter(AdapterListener<T> listener, Context context) {
        this.listener = listener;
    }

    public abstract int getItemLayout(T data);

    protected abstract BarrageViewHolder<T> onCreateViewHolder(View root, int type);

    public synchronized void add(T data) {
        pending.add(data);
    }

    public synchronized void addList(List<T> list) {
        pending.addAll(list);
    }

    public synchronized void j() {
        pending.clear();
        shown.clear();
    }

    /** The next item to show; when the queue is empty and repeat is set, the shown ones start over. */
    public synchronized T next(boolean repeat) {
        if (pending.isEmpty() && repeat && !shown.isEmpty()) {
            pending.addAll(shown);
            shown.clear();
            rounds++;
        }
        T data = pending.poll();
        if (data != null) {
            shown.add(data);
        }
        return data;
    }

    /** How many times the shown items have started over. */
    public synchronized int rounds() {
        return rounds;
    }

    public BarrageViewHolder<T> createHolder(View root, int type) {
        return onCreateViewHolder(root, type);
    }

    AdapterListener<T> getListener() {
        return listener;
    }

    /** Binds one item's view in onBind. */
    public abstract static class BarrageViewHolder<T extends DataSource> {
        public final View itemView;

        public BarrageViewHolder(View itemView) {
            this.itemView = itemView;
        }

        protected abstract void onBind(T data);

        public void bind(T data, BarrageAdapter<T> adapter) {
            onBind(data);
            if (adapter.getListener() != null) {
                itemView.setOnClickListener(v -> adapter.getListener().onItemClick(this, data));
            }
        }
    }
}
