/*
 * Shows VIP task books through a ListView-style BaseAdapter. setDataArray replaces the list and
 * refreshes it. getView builds a row of cover, name and button only when there is no view to
 * reuse, then finds the parts by child index and binds the book on every call. A tap on the button
 * goes to onReceiveClick with the book, and a tap elsewhere on the row goes to onActionUrl with
 * the book's actionUrl.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.beandata.vip.Response_33002_Book;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;

/** VIP task books: cover, name and a receive button; a row tap opens the book's link. */
public class VipTaskAdapter extends BaseAdapter {

    public interface OnTaskClickListener {
        void onActionUrl(String url);

        void onReceiveClick(Response_33002_Book book);
    }

    private final Context context;
    private final List<Response_33002_Book> books = new ArrayList<>();
    private OnTaskClickListener listener;

    public VipTaskAdapter(Context context) {
        this.context = context;
    }

    public void setTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the passed list are
     * not shown until this is called again.
     */
    public void setDataArray(List<Response_33002_Book> list) {
        books.clear();
        // A null list just leaves the adapter empty.
        if (list != null) {
            books.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Response_33002_Book getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay tied to a book when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view being a row built here, since the adapter has one
        // view type.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, DensityUtils.dp2px(8f), 0, DensityUtils.dp2px(8f));
            // Child order is fixed: 0 is the cover, 1 the name and 2 the button. The binding below
            // reads the children by these indexes, so reordering them breaks the casts.
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(DensityUtils.dp2px(48f), DensityUtils.dp2px(64f)));
            TextView name = new TextView(context);
            name.setTextColor(Color.parseColor("#101010"));
            name.setPadding(DensityUtils.dp2px(10f), 0, DensityUtils.dp2px(10f), 0);
            // Zero width with weight 1 lets the name take the space left between the cover and the
            // button.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(new TextView(context));
        }
        Response_33002_Book book = books.get(position);
        ImageLoader.getInstance().pullForImageView(book.bookCover, (ImageView) row.getChildAt(0));
        ((TextView) row.getChildAt(1)).setText(book.bookName);
        TextView button = (TextView) row.getChildAt(2);
        button.setText(book.btnTitle);
        // A canReceive of 0 makes the button grey; any other value makes it red.
        button.setTextColor(Color.parseColor(book.canReceive == 0 ? "#999999" : "#ff2122"));
        // The listeners are replaced on every bind so that they capture the current book; a
        // recycled row never reports the book it showed before.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReceiveClick(book);
            }
        });
        // The listener field is read only when the tap happens, so setTaskClickListener also
        // applies to rows that are already shown.
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionUrl(book.actionUrl);
            }
        });
        return row;
    }
}
