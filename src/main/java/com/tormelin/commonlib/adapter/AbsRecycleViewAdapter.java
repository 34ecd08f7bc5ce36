package com.tormelin.commonlib.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List adapter with the items, a selection and a shared click listener.
 *
 * <p>Binding: onBindViewHolder tags the item view with its item (R.id.style_click_wrap_data),
 * sets the click listener and calls bindItem, then onBindData, then the holder's bindData. In
 * loop mode the list repeats without end and position is taken modulo the item count.
 * Selection: mode 0 keeps one selected item, mode 1 several (setSelectItem toggles them).
 */
public abstract class AbsRecycleViewAdapter<D, VH extends AbsRecycleViewHolder<D>> extends RecyclerView.Adapter<VH> {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTIPLE = 1;

    protected Context context;
    protected View.OnClickListener itemClickListener;
    private final List<D> items = new ArrayList<>();
    private final List<D> selected = new ArrayList<>();
    private int mode = MODE_SINGLE;
    private boolean loopEnabled;
    private boolean showSelection = true;

    public AbsRecycleViewAdapter() {
    }

    public AbsRecycleViewAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<D> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setDataArray(List<D> list) {
        setDataList(list);
    }

    /**
     * Sets the items; with clearSelection the current selection is dropped first, otherwise a
     * selection made before the data arrived is kept.
     */
    public void setDataArray(List<D> list, boolean clearSelection) {
        if (clearSelection) {
            selected.clear();
        }
        setDataList(list);
    }

    public void setDataArray(D[] array) {
        setDataList(array == null ? null : Arrays.asList(array));
    }

    /** The items (the adapter's own list). */
    public List<D> getDataArray() {
        return items;
    }

    public void setItems(List<D> list) {
        setDataList(list);
    }

    public List<D> getItems() {
        return items;
    }

    public List<D> getData() {
        return items;
    }

    public List<D> getDataList() {
        return items;
    }

    public D getItem(int position) {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(loopEnabled ? position % items.size() : position);
    }

    @Override
    public int getItemCount() {
        return loopEnabled && !items.isEmpty() ? Integer.MAX_VALUE : items.size();
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
        setLoopEnabled(loop);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Whether item views show their selected state. */
    public void setShowSelection(boolean show) {
        this.showSelection = show;
        notifyDataSetChanged();
    }

    /**
     * Selects item (mode 0), or toggles it (mode 1). Returns true when the selection changed.
     */
    public boolean setSelectItem(D item) {
        if (mode == MODE_MULTIPLE) {
            if (!selected.remove(item)) {
                selected.add(item);
            }
        } else {
            if (selected.size() == 1 && selected.get(0) == item) {
                return false;
            }
            selected.clear();
            if (item != null) {
                selected.add(item);
            }
        }
        notifyDataSetChanged();
        return true;
    }

    public boolean isSelected(D item) {
        return selected.contains(item);
    }

    public List<D> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    /** Replaces the selection with items (in mode 0 only the first one is kept). */
    public void setSelectedItems(List<D> items) {
        selected.clear();
        if (items != null) {
            for (D item : items) {
                if (item != null && !selected.contains(item)) {
                    selected.add(item);
                    if (mode != MODE_MULTIPLE) {
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<D> getSelectItems() {
        return getSelectedItems();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        setItemClickListener(listener);
    }

    /** The (first) selected item, or null. */
    public D getSelectedItem() {
        return selected.isEmpty() ? null : selected.get(0);
    }

    /** Makes item the only selected item (none for null). */
    public void setSelectedItem(D item) {
        selected.clear();
        if (item != null) {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    /** Same as getSelectPosition. */
    public int getCurrentPosition() {
        return getSelectPosition();
    }

    /** Sets the items and the one selected among them. */
    public void setData(List<D> list, D selectedItem) {
        setSelectedItem(selectedItem);
        setDataList(list);
    }

    /** Index of the (first) selected item, or -1. */
    public int getSelectPosition() {
        return selected.isEmpty() ? -1 : items.indexOf(selected.get(0));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int actual = loopEnabled && !items.isEmpty() ? position % items.size() : position;
        D item = getItem(position);
        holder.setData(item);
        holder.itemView.setTag(R.id.style_click_wrap_data, item);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(itemClickListener);
        }
        if (showSelection) {
            holder.itemView.setSelected(isSelected(item));
        } else {
            holder.itemView.setSelected(false);
        }
        bindItem(holder, item, position, actual);
    }

    /** position is the list position, actualPosition the item's index. */
    public void bindItem(VH holder, D data, int position, int actualPosition) {
        onBindData(holder, data, actualPosition, position);
    }

    public void onBindData(VH holder, D data, int position, int recycleViewPosition) {
        holder.bindData(data, position);
    }

    /** Inflates an item layout for parent, without attaching it. */
    protected View inflateView(int layoutId, android.view.ViewGroup parent) {
        return android.view.LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    protected View inflate(int layoutId, android.view.ViewGroup parent) {
        return inflateView(layoutId, parent);
    }

    /** Inflates an item layout with the adapter's context (set through the constructor). */
    protected View inflateView(int layoutId) {
        return android.view.LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    /** Adds item to the selection, or removes it when it is already selected, in either mode. */
    public void toggleSelect(D item) {
        if (!selected.remove(item)) {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    public void toggleSelectItem(D item) {
        toggleSelect(item);
    }

    /** Appends list after the current items. */
    public void addDataArray(List<D> list) {
        if (list != null && !list.isEmpty()) {
            int start = items.size();
            items.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }
}
