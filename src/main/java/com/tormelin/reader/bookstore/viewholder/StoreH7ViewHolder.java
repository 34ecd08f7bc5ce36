/*
 * Fills a list row with a book's title and a read button that opens the book's start-reading link
 * through ActionRouter. The button is shown only when that link is non-empty. reset runs on every
 * bind, so a recycled holder never keeps an old scroll offset or button state.
 */
package com.tormelin.reader.bookstore.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.readend.Response145;
import com.tormelin.commonlib.common.ActionRouter;

/** A recommended book at a read end: its title and a button that starts reading it. */
public class StoreH7ViewHolder extends RecyclerView.ViewHolder {
    private final TextView title;
    private final Button read;
    private Response145.EndChapterBookInfoDto bookInfo;

    public StoreH7ViewHolder(LinearLayout itemView) {
        super(itemView);
        // Overrides the WRAP_CONTENT height set by StoreBaseAdapter, so the row fills the list's
        // height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(itemView.getContext());
        title.setTextSize(18);
        read = new Button(itemView.getContext());
        read.setText(com.tormelin.reader.R.string.book_detail_read_book);
        read.setOnClickListener(v -> {
            // Checked again at tap time because the bound book may have changed since the button
            // was shown.
            if (bookInfo != null && !TextUtils.isEmpty(bookInfo.startReadingHref)) {
                ActionRouter.openUrlFromView(v, bookInfo.startReadingHref);
            }
        });
        itemView.addView(title);
        itemView.addView(read);
    }

    public void bind(Response145.EndChapterBookInfoDto book) {
        bookInfo = book;
        // A null book gives an empty title and, through reset, a hidden button.
        title.setText(book == null ? "" : book.title);
        reset();
    }

    public Response145.EndChapterBookInfoDto getBookInfo() {
        return bookInfo;
    }

    /** Back to the book's start, as when first shown. */
    public void reset() {
        // Undoes any scroll of the row's content back to its start.
        itemView.scrollTo(0, 0);
        read.setVisibility(bookInfo != null && !TextUtils.isEmpty(bookInfo.startReadingHref) ? View.VISIBLE : View.GONE);
    }
}
