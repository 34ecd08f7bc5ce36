package com.tormelin.reader.bookstore;

import android.view.View;

import com.tormelin.welfare.data.BookInfoViewDto;

/**
 * One row of a store list: a module of books (TYPE_BOOK_LIST, data is its BookListViewDto), a
 * read-end book (TYPE_BOOK, bookData), a view of the page (TYPE_EXTRA, extraView) or the top and
 * bottom space.
 */
public class StoreBean {
    public static final int TYPE_BOOK = 0;
    public static final int TYPE_EXTRA = 6;
    public static final int TYPE_BOTTOM = 7;
    public static final int TYPE_TOP = 8;
    public static final int TYPE_BOOK_LIST = 4176;

    private final int itemType;
    private Object data;
    /** A read-end book. */
    public Object bookData;
    /** Place of the row in the server's list. */
    public int position;
    public View extraView;

    public StoreBean() {
        this(TYPE_BOOK);
    }

    public StoreBean(int itemType) {
        this.itemType = itemType;
    }

    public StoreBean(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }

    public int getItemType() {
        return itemType;
    }

    public Object getData() {
        return data != null ? data : bookData;
    }

    /** The book of a row that stands for one book (a tapped cover is tagged with its row). */
    public BookInfoViewDto getBookInfo() {
        return data instanceof BookInfoViewDto ? (BookInfoViewDto) data : null;
    }
}
