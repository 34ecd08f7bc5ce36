/*
 * Shows the top books as wrap-sized text rows through the common AbsRecycleViewAdapter, with its
 * selection display turned off in the constructor. setBooks hands the list to setDataList. Each
 * bound row shows the book's name and carries the book as its tag, so whatever handles a tap on
 * the view can read which book it was.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.search.SearchBookData;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;

import java.util.List;

/** The row of top books above the search results; each carries its book as tag. */
public class SearchTopBookAdapter extends AbsRecycleViewAdapter<SearchBookData, AbsRecycleViewHolder<SearchBookData>> {

    public SearchTopBookAdapter(Context context) {
        super(context);
        setShowSelection(false);
    }

    public void setBooks(List<SearchBookData> books) {
        setDataList(books);
    }

    @NonNull
    @Override
    public AbsRecycleViewHolder<SearchBookData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AbsRecycleViewHolder<SearchBookData>(view) {
            @Override
            public void bindData(SearchBookData data, int position) {
                ((TextView) itemView).setText(data.name);
                // The tag is replaced on every bind, so a recycled view never keeps the book of an
                // earlier position.
                itemView.setTag(data);
            }
        };
    }
}
