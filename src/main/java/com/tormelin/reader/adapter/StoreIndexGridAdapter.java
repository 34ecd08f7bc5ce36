/*
 * Fills the book grid of a store index card by inflating store_index_book_item_layout cells for
 * the BookGridAdapter base. Each cell loads the cover, with style_image_def as the default image,
 * and shows the name. The book is stored under StoreIndexAdapter.TAG_DATA, the key that
 * StoreIndexAdapter's click listener reads.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.beandata.basedata.BookData;
import com.tormelin.reader.R;

import imageloader.ImageLoader;

/** The book grid of a store index card: cover and name; a tap hands the book (TAG_DATA) on. */
public class StoreIndexGridAdapter extends BookGridAdapter {
    /**
     * Given once at construction and shared by every cell.
     */
    private final View.OnClickListener clickListener;

    public StoreIndexGridAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected View createCell(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.store_index_book_item_layout, parent, false);
    }

    @Override
    protected void bindCell(View cell, BookData book) {
        ImageLoader.getInstance().pullForImageView(book.Cover, R.drawable.style_image_def, (ImageView) cell.findViewById(R.id.book_cover));
        ((TextView) cell.findViewById(R.id.book_name)).setText(book.Name);
        // If the listener is StoreIndexAdapter's, a BookData under this key makes it treat the tap
        // as a book (opening its link or its detail) rather than a card change.
        cell.setTag(StoreIndexAdapter.TAG_DATA, book);
        cell.setOnClickListener(clickListener);
    }
}
