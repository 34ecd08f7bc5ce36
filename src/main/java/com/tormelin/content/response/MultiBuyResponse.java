/*
 * Lists items, each pairing an item id with its download address.
 */
package com.tormelin.content.response;

import java.util.ArrayList;

public class MultiBuyResponse {
    public ArrayList<MultiBuyItem> items;

    public static class MultiBuyItem {
        public String itemId;
        public String downloadUrl;
    }
}
