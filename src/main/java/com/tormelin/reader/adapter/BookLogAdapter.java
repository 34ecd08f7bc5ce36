/*
 * Builds one plain TextView row per points log entry. setItems swaps the list and refreshes, and
 * getView rebuilds each row's text from the entry's title, signed points and time.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.reader.net.response.Response_3507;

import java.util.ArrayList;
import java.util.List;

/** The rows of the points log: what, when, and the points (+ earned, - spent). */
public class BookLogAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount works before setItems is called.
     */
    private List<Response_3507.LogItem> items = new ArrayList<>();

    public BookLogAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Response_3507.LogItem> items) {
        // A null list becomes an empty one. A non-null list is kept by reference, not copied, so
        // later edits to it show only after another notify.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Response_3507.LogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already a TextView. Rows hold nothing but
        // text, so resetting the text is all reuse needs.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Response_3507.LogItem item = getItem(position);
        // Only positive points get a "+", while negative ones carry their own "-" and zero shows
        // bare, e.g. jiFen 5 gives "title  +5" and -3 gives "title  -3", each followed by the time
        // on a second line.
        view.setText(item.title + "  " + (item.jiFen > 0 ? "+" : "") + item.jiFen + "\n" + item.time);
        return view;
    }
}
