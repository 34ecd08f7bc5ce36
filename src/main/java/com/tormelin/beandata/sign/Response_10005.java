/*
 * A total plus a list of gifts, each with title, time and money text.
 */
package com.tormelin.beandata.sign;

import java.util.List;

public class Response_10005 {
    public int total;
    public List<GiftItem> gifts;

    public static class GiftItem {
        public String title;
        public String time;
        public String money;
    }
}
