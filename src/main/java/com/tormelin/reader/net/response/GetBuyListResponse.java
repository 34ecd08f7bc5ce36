/*
 * Holds one page of purchase records: items starts as an empty list rather than null, and pageinfo
 * places the page among the others.
 */
package com.tormelin.reader.net.response;

import com.tormelin.content.response.ContentResponse;

import java.util.ArrayList;

/** A page of the purchase records (1004). */
public class GetBuyListResponse {
    public ArrayList<BuyItem> items = new ArrayList<>();
    public ContentResponse.Pagination pageinfo;

    public static class BuyItem {
        public String title;
        public String time;
        /** Coins spent. */
        public String money;
        public String actionUrl;
    }
}
