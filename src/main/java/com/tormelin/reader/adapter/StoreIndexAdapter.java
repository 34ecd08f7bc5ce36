package com.tormelin.reader.adapter;

import android.text.TextUtils;
import android.view.View;

import com.tormelin.beandata.basedata.BookData;
import com.tormelin.beandata.basedata.LocalCardData;
import com.tormelin.commonlib.adapter.BaseAdapter;
import com.tormelin.commonlib.adapter.BaseHolder;
import com.tormelin.reader.R;
import com.tormelin.reader.adapter.viewbind.CardViewBinder;

import java.util.List;

/**
 * The cards of the store index, each drawn by CardViewBinder with the layout of its type (the
 * card type is the index into the layouts). Tapped views carry their book or card under TAG_DATA:
 * a book with a link opens the link, another book its detail, and a card's "more" changes the
 * card's books.
 */
public class StoreIndexAdapter extends BaseAdapter<LocalCardData> {
    public static final int TAG_DATA = R.id.style_click_wrap_data;

    public interface OnItemActionListener {
        void onChangeCard();

        void onBookClick(BookData bookData);

        void onLinkClick(BookData bookData);
    }

    private OnItemActionListener listener;

    private final View.OnClickListener clickListener = v -> {
        if (listener == null) {
            return;
        }
        Object data = v.getTag(TAG_DATA);
        if (data instanceof BookData) {
            BookData book = (BookData) data;
            if (TextUtils.isEmpty(book.Url)) {
                listener.onBookClick(book);
            } else {
                listener.onLinkClick(book);
            }
        } else {
            listener.onChangeCard();
        }
    };

    public StoreIndexAdapter(List<LocalCardData> data, int[] layoutIds) {
        super(data, layoutIds);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /** Replaces the card at position (e.g. after its books were changed). */
    public void updateItem(int position, LocalCardData card) {
        if (position < items.size()) {
            items.set(position, card);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    protected void onBindData(BaseHolder holder, LocalCardData card, int position) {
        CardViewBinder.bindCard(card.type, holder, card.data, clickListener);
    }
}
