package com.tormelin.bookread.text.scorechapter;

import java.util.List;

/** The book recommended at a chapter end (part of the 9085 answer). */
public class EndChapterPushDto {

    public static class TagInfo {
        public String tagName;
    }

    public String title;

    public String bookName;

    public String introduce;

    public String img;

    public String href;

    public String buttonText;

    public String cornerMark;

    public List<TagInfo> tags;

    public String sensorsData;

    /** Track position set on the device when the book is shown. */
    public String localTrackPosition;
}
