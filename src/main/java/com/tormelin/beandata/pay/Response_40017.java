/*
 * A page of reward logs with ContentResponse pagination; each log keeps its time and money as
 * strings.
 */
package com.tormelin.beandata.pay;

import com.tormelin.content.response.ContentResponse;
import java.util.ArrayList;

public class Response_40017 {
    public ArrayList<RewardLog> content;
    public ContentResponse.Pagination pageinfo;

    public static class RewardLog {
        public String actionUrl;
        public String title;
        public String time;
        public String money;
    }
}
