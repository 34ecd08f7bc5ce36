/*
 * Lists ranked books through BaseAdapter. setNewData replaces the rows, addData appends a further
 * page and announces only that range, and release drops the rows and the listener. Each row shows
 * the cover and the name, numbered from its position, and a tap passes the book id to the
 * OnRankItemClickListener.
 */
package com.tormelin.reader.adapter;

import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.beandata.rank.RankData;
import com.tormelin.commonlib.adapter.BaseAdapter;
import com.tormelin.commonlib.adapter.BaseHolder;

import java.util.List;

import reader.changdu.com.reader.R;

/** The books of the rank shown, in rank order; a tap opens the book. */
public class StoreRankAdapter extends BaseAdapter<RankData> {

    public interface OnRankItemClickListener {
        void onBookClick(String bookId);

        void onMoreClick(RankData rankItem);
    }

    private OnRankItemClickListener rankItemClickListener;
    /** The store channel the ranking belongs to. */
    private Response140.ChannelDto channel;

    public StoreRankAdapter(List<RankData> data, int[] layoutIds) {
        super(data, layoutIds);
    }

    public void setChannel(Response140.ChannelDto channel) {
        this.channel = channel;
    }

    public void setOnRankItemClickListener(OnRankItemClickListener listener) {
        this.rankItemClickListener = listener;
    }

    public void setNewData(List<RankData> data) {
        setItems(data);
    }

    public void addData(List<RankData> data) {
        // A null or empty page returns early, so no empty range is announced.
        if (data == null || data.isEmpty()) {
            return;
        }
        // New rows start at the old size; for example, 20 rows plus a page of 10 inserts positions
        // 20 to 29.
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /** Drops the rows and the listener when the page goes away. */
    public void release() {
        // With the listener cleared, a tap on a row that is still attached does nothing, because
        // the click lambda checks for null.
        rankItemClickListener = null;
        items.clear();
    }

    @Override
    protected void onBindData(BaseHolder holder, RankData book, int position) {
        holder.loadImage(R.id.book_cover, R.drawable.style_image_def, book.cover);
        // Position 0 shows "1. " before the name; the numbers follow list order, so an appended
        // page continues the count.
        holder.setText(R.id.book_name, (position + 1) + ". " + book.name);
        // The listener is read when the tap happens, not at bind time, so setting or releasing it
        // takes effect on rows that are already bound.
        holder.getItemView().setOnClickListener(v -> {
            if (rankItemClickListener != null) {
                rankItemClickListener.onBookClick(book.bookId);
            }
        });
    }
}
