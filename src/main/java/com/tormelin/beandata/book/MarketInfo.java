/*
 * A market entry: type code, text, link and a local end time.
 */
package com.tormelin.beandata.book;

public class MarketInfo {
    public int type;
    public String text;
    public String href;
    public long localEndTime;
}
