package com.tormelin.beandata.readend;

import com.tormelin.beandata.book.TeamAddMore;
import java.io.Serializable;

public class Response145 implements Serializable {
    private static final long serialVersionUID = 1L;
    public long bookId;
    public String title;
    public String bookRemark;
    public String shareLink;
    public String startReadingHref;
    public boolean isInShelf;
    public TeamAddMore teamAddMores;
    public EndChapterBookInfoDto changeBook;

    public static class EndChapterBookInfoDto implements Serializable {
        public long bookId;
        public String title;
        public boolean isInShelf;
        public String startReadingHref;
    }
}
