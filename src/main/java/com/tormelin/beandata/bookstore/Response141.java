/*
 * A page of titled book lists plus a skip count; each list holds BookInfoViewDto entries from the
 * welfare package.
 */
package com.tormelin.beandata.bookstore;

import com.tormelin.welfare.data.BookInfoViewDto;
import java.util.ArrayList;

public class Response141 {
    public int skip;
    public ArrayList<BookListViewDto> bookListViews;

    public static class BookListViewDto {
        public String title;
        public ArrayList<BookInfoViewDto> books;
    }
}
