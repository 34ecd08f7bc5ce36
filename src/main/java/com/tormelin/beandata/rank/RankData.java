package com.tormelin.beandata.rank;

import java.util.List;

public class RankData {
    public String name;
    public String moreId;
    public int moreType;
    public String channel;
    public String href;
    public String rankExplain;
    public String rankText;
    public List<RankData> itemList;
    /** For a book of a rank: the book and its cover. */
    public String bookId;
    public String cover;
}
