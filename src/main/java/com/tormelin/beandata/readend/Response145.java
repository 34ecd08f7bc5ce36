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
    /** The store channel and scheme the read-end recommendations come from. */
    public com.tormelin.beandata.bookstore.Response140.ChannelDto channel;
    public int schemeId;

    public static class EndChapterBookInfoDto implements Serializable {
        public long bookId;
        public String title;
        public boolean isInShelf;
        public String startReadingHref;
        public HeaderInfo headerInfo;
    }

    /** The offer countdown shown over a recommended book. */
    public static class HeaderInfo implements Serializable {
        /** Seconds left when the answer was made. */
        public long countDown;
        /** When the countdown ends on this device (ms), set once the book is first listed. */
        public long appCountDownEndTime;
    }
}
