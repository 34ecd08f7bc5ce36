package com.tormelin.beandata.bookstore;

import com.tormelin.welfare.data.BookInfoViewDto;
import java.util.ArrayList;

public class Response141 {
    public int skip;

    public static class BookListViewDto {
        public ArrayList<BookInfoViewDto> books;
    }
}
