/*
 * Keeps a growing list of search result books and shows each one as a padded, full-width text row.
 * addBooks appends a page of results and announces only the inserted range, while clearBooks
 * empties the list before a new search. Binding tags each row with its book and sets the shared
 * click listener on it, so the listener reads the tapped book from the view's tag.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.search.SearchBookData;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results, page after page. Each row carries its book as tag; a tap goes to the book
 * click listener.
 */
public class SearchBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<SearchBookData> books = new ArrayList<>();
    private View.OnClickListener bookClickListener;

    public void setOnBookClickListener(View.OnClickListener listener) {
        this.bookClickListener = listener;
    }

    public void addBooks(List<SearchBookData> more) {
        int start = books.size();
        books.addAll(more);
        // Announces only the new range, starting at the old size, so the rows already shown stay
        // in place; for example, 20 rows plus 10 more inserts positions 20 to 29.
        notifyItemRangeInserted(start, more.size());
    }

    public void clearBooks() {
        books.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15), 0);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchBookData book = books.get(position);
        ((TextView) holder.itemView).setText(book._name != null ? book._name : book.name);
        // The tag is set again on every bind, so a recycled row always carries the book at its
        // current position.
        holder.itemView.setTag(book);
        // The listener is read at bind time, so a listener set later reaches only the rows bound
        // after that.
        holder.itemView.setOnClickListener(bookClickListener);
    }
}
