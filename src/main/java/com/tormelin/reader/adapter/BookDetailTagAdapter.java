/*
 * Shows a book's tags as padded text views, with the list replaced by setTags. When attached to a
 * RecyclerView that has no layout manager, it installs a horizontal one. Each row keeps its
 * BookTag as the view's tag and shares one click listener, so the listener learns which tag was
 * tapped from the view.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.book.BookTag;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's tags in a horizontal row (the row gets a layout manager if it has none). A tap reaches
 * the listener with the tag as the view's tag.
 */
public class BookDetailTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows and the layout manager are built from this context, not from the parent's.
     */
    private final Context context;
    private final List<BookTag> tags = new ArrayList<>();
    private View.OnClickListener tagClickListener;

    public BookDetailTagAdapter(Context context) {
        this.context = context;
    }

    public void setTagClickListener(View.OnClickListener listener) {
        tagClickListener = listener;
    }

    public void setTags(List<BookTag> list) {
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // A layout manager set by the caller is kept; only a missing one is replaced with a
        // horizontal, non-reversed list.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tag = new TextView(context);
        tag.setTextColor(Color.parseColor("#666666"));
        tag.setPadding(DensityUtils.dp2px(8f), DensityUtils.dp2px(3f), DensityUtils.dp2px(8f), DensityUtils.dp2px(3f));
        return new RecyclerView.ViewHolder(tag) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookTag tag = tags.get(position);
        ((TextView) holder.itemView).setText(tag.name);
        // The shared listener reads this tag (a BookTag) to tell which row was tapped.
        holder.itemView.setTag(tag);
        // The listener is read at bind time, so setting it later only affects rows bound
        // afterwards.
        holder.itemView.setOnClickListener(tagClickListener);
    }
}
