/*
 * Book recommendation block: a show flag and type, books each with texts, a hot flag and tag list,
 * and a JiFenInfo block with title, link and reward entries.
 */
package com.tormelin.beandata.read;

import java.util.ArrayList;

public class Response_400262 {
    public boolean isShow;
    public int showType;
    public ArrayList<Response_400262_BookInfo> books;
    public JiFenInfo jiFenInfo;

    /**
     * Each book keeps its read-online and details links separately.
     */
    public static class Response_400262_BookInfo {
        public String bookName;
        public String imgUrl;
        public String introduce;
        public String cornerMark;
        public boolean isHot;
        public String readOnlineHref;
        public String bookDetailsHref;
        public ArrayList<Tag> tagList;
    }

    public static class Tag {
        public String icon;
        public String name;
    }

    public static class JiFenInfo {
        public String title;
        public String subTitle;
        public String link;
        public ArrayList<Reward> reward;
    }

    public static class Reward {
        public String img;
        public String name;
        public String remark;
    }
}
