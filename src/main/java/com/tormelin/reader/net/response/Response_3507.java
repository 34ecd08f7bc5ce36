package com.tormelin.reader.net.response;

import java.util.ArrayList;

/** A page of the points log (3507) with the totals earned and spent. */
public class Response_3507 {
    public ArrayList<LogItem> logItems = new ArrayList<>();
    public PageInfo pageinfo;
    public int sumAdd;
    public int sumConsume;

    public static class LogItem {
        public String title;
        public String time;
        /** Points earned (positive) or spent (negative). */
        public int jiFen;
    }

    public static class PageInfo {
        public int pageIndex;
        public int pageNum;
    }
}
