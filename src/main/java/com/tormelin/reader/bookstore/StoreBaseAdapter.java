/*
 * Turns StoreBean rows into views, building each module's views by hand on every bind. The view
 * type is the bean's item type. TYPE_BOOK rows become a StoreH7ViewHolder. TYPE_BOOK_LIST rows
 * become a vertical LinearLayout that holds the title, one row per book and an optional "change"
 * line. TYPE_EXTRA rows host the bean's own view in a FrameLayout, and top and bottom rows stay
 * empty frames. Shelf ids supplied later by StoreRefreshTask add a tick to books that are already
 * on the shelf.
 */
package com.tormelin.reader.bookstore;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.beandata.bookstore.Response141;
import com.tormelin.beandata.readend.Response145;
import com.tormelin.reader.R;
import com.tormelin.reader.bookstore.viewholder.StoreH7ViewHolder;
import com.tormelin.reader.fragment.StoreNormalFragment;
import com.tormelin.welfare.data.BookInfoViewDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import imageloader.ImageLoader;

/**
 * Shows the rows of a store page (StoreBean): a module is its title, its books (cover, title,
 * author; a tap goes to the item listener with the cover tagged R.id.book_cover) and, when the
 * page allows it, a "change" line that reloads the module.
 */
public class StoreBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference, not copied, so getDataList and setDataSilently share the caller's list.
     */
    private List<StoreBean> dataList = new ArrayList<>();
    private Response140.ChannelDto channel;
    private OnItemClickListener itemClickListener;
    private StoreNormalFragment.BookListCallback bookListCallback;
    /**
     * Holds ids as strings and is compared with String.valueOf of each book id.
     */
    private Set<String> shelfBookIds = new HashSet<>();

    /** An adapter for the rows of the fragment's page. */
    public StoreBaseAdapter(Fragment fragment) {
    }

    public void setChannel(Response140.ChannelDto channel) {
        this.channel = channel;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setBookListCallback(StoreNormalFragment.BookListCallback callback) {
        bookListCallback = callback;
    }

    public List<StoreBean> getDataList() {
        return dataList;
    }

    /** Replaces the rows without notifying (the caller dispatches a diff). */
    public void setDataSilently(List<StoreBean> list) {
        dataList = list;
    }

    public void setNewData(List<StoreBean> list) {
        // A null list becomes an empty one so getItemCount and getItemViewType still work.
        dataList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /** The books on the user's shelf, marked in the lists. */
    void setShelfBookIds(Set<String> ids) {
        shelfBookIds = ids;
    }

    /**
     * After this, book taps are dropped because bookRow checks itemClickListener for null.
     */
    public void release() {
        itemClickListener = null;
        bookListCallback = null;
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The casts in onBindViewHolder rely on this split: book and module rows get a
        // LinearLayout, and every other type gets a FrameLayout.
        View view = viewType == StoreBean.TYPE_BOOK || viewType == StoreBean.TYPE_BOOK_LIST ? new LinearLayout(parent.getContext()) : new FrameLayout(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == StoreBean.TYPE_BOOK) {
            return new StoreH7ViewHolder((LinearLayout) view);
        }
        // ViewHolder is abstract, so a plain row needs an empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StoreBean bean = dataList.get(position);
        // Only TYPE_BOOK creates this holder, and StoreDataSource.addBooks puts an
        // EndChapterBookInfoDto in bookData for those rows.
        if (holder instanceof StoreH7ViewHolder) {
            ((StoreH7ViewHolder) holder).bind((Response145.EndChapterBookInfoDto) bean.bookData);
        } else if (bean.getItemType() == StoreBean.TYPE_BOOK_LIST) {
            bindModule((LinearLayout) holder.itemView, (Response141.BookListViewDto) bean.getData());
        } else if (bean.getItemType() == StoreBean.TYPE_EXTRA && bean.extraView != null) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            frame.removeAllViews();
            // A view can have only one parent, and this one may still sit in a previously bound
            // frame, so it is detached first or addView would throw.
            if (bean.extraView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bean.extraView.getParent()).removeView(bean.extraView);
            }
            frame.addView(bean.extraView);
        }
    }

    private void bindModule(LinearLayout layout, Response141.BookListViewDto module) {
        // Holders are recycled, so every child view from an earlier bind is removed and rebuilt.
        layout.removeAllViews();
        layout.setOrientation(LinearLayout.VERTICAL);
        // 12dp in pixels; at density 2.0 this is 24px. The bottom padding stays 0, and the change
        // line adds its own.
        int pad = Math.round(12 * layout.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        TextView title = new TextView(layout.getContext());
        title.setTextSize(18);
        title.setText(module.title);
        layout.addView(title);
        if (module.books != null) {
            for (int i = 0; i < module.books.size(); i++) {
                layout.addView(bookRow(layout, module.books.get(i), i));
            }
        }
        // The change line is shown only while a book list callback is set, and a tap hands the
        // module back to it for reloading.
        if (bookListCallback != null) {
            TextView change = new TextView(layout.getContext());
            change.setText(R.string.change_batch);
            change.setPadding(0, pad, 0, pad);
            change.setOnClickListener(v -> bookListCallback.onBookListUpdated(module));
            layout.addView(change);
        }
    }

    private View bookRow(ViewGroup parent, BookInfoViewDto book, int index) {
        LinearLayout row = new LinearLayout(parent.getContext());
        // Covers are 64dp tall and three quarters as wide; at density 3.0 that is 192px by 144px.
        int size = Math.round(64 * parent.getResources().getDisplayMetrics().density);
        ImageView cover = new ImageView(parent.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().pullForImageView(book.getImg(), cover);
        row.addView(cover, new LinearLayout.LayoutParams(size * 3 / 4, size));
        TextView text = new TextView(parent.getContext());
        boolean onShelf = shelfBookIds.contains(String.valueOf(book.getBookId()));
        text.setText(book.getTitle() + "\n" + (book.getAuthor() == null ? "" : book.getAuthor()) + (onShelf ? " ✓" : ""));
        row.addView(text);
        // The tag holds a TYPE_BOOK bean whose data is the book, so StoreBean.getBookInfo on it
        // returns that book.
        row.setTag(R.id.book_cover, new StoreBean(StoreBean.TYPE_BOOK, book));
        row.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // index is the book's place inside its module, not the adapter position.
                itemClickListener.onItemClick(v, book, index);
            }
        });
        return row;
    }
}
