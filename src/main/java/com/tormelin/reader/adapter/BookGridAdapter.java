/*
 * Backs a grid of BookData held in its own copy, replaced by setData. getView reuses the recycled
 * cell when one is given and calls createCell only otherwise. It then has bindCell fill the cell
 * on every call.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormelin.beandata.basedata.BookData;

import java.util.ArrayList;
import java.util.List;

/** A grid of books; a subclass makes and fills the cells. */
public abstract class BookGridAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<BookData> books = new ArrayList<>();

    protected BookGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list leaves the grid empty.
     */
    public void setData(List<BookData> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        notifyDataSetChanged();
    }

    protected abstract View createCell(ViewGroup parent);

    protected abstract void bindCell(View cell, BookData book);

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BookData getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a book across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell still shows the book it held before, so bindCell must set every part of
        // it.
        View cell = convertView != null ? convertView : createCell(parent);
        bindCell(cell, getItem(position));
        return cell;
    }
}
