/*
 * Bundles what a book page shows: the BookDetailData, comments with their count, and optional
 * banner, market and buy-out blocks, two of them nested here.
 */
package com.tormelin.beandata.book;

import java.util.ArrayList;

public class BookModule {
    public BookDetailData book;
    public int commentCount;
    /**
     * Uses the fully qualified CommentData type, since this file does not import it.
     */
    public ArrayList<com.tormelin.beandata.comment.CommentData> commentList;
    public FansBar fansBar;
    public VipBanner vipBanner;
    public MarketInfo marketInfo;
    public AdsBanner adsbanner;
    public BuyOutPriceInfo buyOutPriceInfo;

    public static class BuyOutPriceInfo {
        public String title;
        public String ndaction;
    }

    public static class AdsBanner {
        public String imgUrl;
        public String jumpUrl;
    }
}
