package com.tormelin.reader.adapter;

import com.tormelin.beandata.basedata.BookData;
import com.tormelin.commonlib.adapter.BaseAdapter;
import com.tormelin.commonlib.adapter.BaseHolder;
import com.tormelin.reader.R;

/** The books of the store's hot carousel: cover and name, tagged with the book (TAG_DATA). */
public class StoreIndexHotBookAdapter extends BaseAdapter<BookData> {

    public StoreIndexHotBookAdapter() {
        super(null, R.layout.store_index_book_item_layout);
    }

    @Override
    protected void onBindData(BaseHolder holder, BookData book, int position) {
        holder.getItemView().setTag(StoreIndexAdapter.TAG_DATA, book);
        holder.loadImage(R.id.book_cover, R.drawable.style_image_def, book.Cover);
        holder.setText(R.id.book_name, book.Name);
    }
}
