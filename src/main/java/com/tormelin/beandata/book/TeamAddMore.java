package com.tormelin.beandata.book;

import java.io.Serializable;
import java.util.List;

/**
 * The team chapter-reward drive shown at a book's end.
 */
public class TeamAddMore implements Serializable {
    public String author;
    public String teamAddMoreTip;
    public long remainingTime;
    public List<HeadImg> headImgList;

    public static class HeadImg implements Serializable {
        public String headImgUrl;
        public String headFrameImg;
    }
}
