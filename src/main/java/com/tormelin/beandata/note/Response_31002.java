/*
 * Items pair pIndex with pCommentNum; PCommentEntity is a separate holder of one content text.
 */
package com.tormelin.beandata.note;

import java.util.ArrayList;

public class Response_31002 {
    public ArrayList<Response_31002_Item> items;

    public static class Response_31002_Item {
        public int pIndex;
        public int pCommentNum;
    }

    public static class PCommentEntity {
        public String content;
    }
}
