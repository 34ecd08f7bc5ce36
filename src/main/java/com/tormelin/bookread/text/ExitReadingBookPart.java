package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.beandata.read.Response_400262;

/** The book part of the exit popup: tapping the book area keeps the user reading. */
public class ExitReadingBookPart {

    private final View contentView;

    public ExitReadingBookPart(View contentView, final ExitReadingPopupWindow.ExitListener listener) {
        this.contentView = contentView;
        contentView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    /** Shown only when the popup has books to offer. */
    public void bindData(Response_400262 data) {
        contentView.setVisibility(data != null && data.books != null && !data.books.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
