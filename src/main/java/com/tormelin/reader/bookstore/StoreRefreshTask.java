/*
 * Gathers the ids of the books on the shelf, then redraws the store adapter. The shelf list is
 * read when the task is built, and the ids are collected on the background thread. The adapter and
 * list are held weakly, so the task keeps neither alive and skips the redraw if either is gone or
 * the task was cancelled.
 */
package com.tormelin.reader.bookstore;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.commonlib.common.ShelfRepository;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Finds the books on the shelf off the main thread, then redraws the store list with them marked. */
public class StoreRefreshTask extends AsyncTask<Void, Void, Set<String>> {
    private final WeakReference<StoreBaseAdapter> adapterRef;
    private final WeakReference<RecyclerView> listRef;
    private final List<ShelfDataWrapper> shelf;

    public StoreRefreshTask(StoreBaseAdapter adapter, RecyclerView list) {
        adapterRef = new WeakReference<>(adapter);
        listRef = new WeakReference<>(list);
        // This snapshot comes from the constructing thread, so shelf changes made after the task
        // is built are not seen by this run.
        shelf = ShelfRepository.shelfData.getValue();
    }

    @Override
    protected Set<String> doInBackground(Void... voids) {
        Set<String> ids = new HashSet<>();
        if (shelf != null) {
            for (ShelfDataWrapper wrapper : shelf) {
                // Entries without shelf data or without an id are skipped.
                if (wrapper.bookShelfData != null && wrapper.bookShelfData.BookId != null) {
                    ids.add(wrapper.bookShelfData.BookId);
                }
            }
        }
        return ids;
    }

    @Override
    protected void onPostExecute(Set<String> ids) {
        StoreBaseAdapter adapter = adapterRef.get();
        RecyclerView list = listRef.get();
        if (adapter == null || list == null || isCancelled()) {
            return;
        }
        adapter.setShelfBookIds(ids);
        // Notifying RecyclerView while it is computing layout throws IllegalStateException, so the
        // redraw is posted to run after layout.
        if (list.isComputingLayout()) {
            list.post(adapter::notifyDataSetChanged);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
