package com.tormelin.bookread.text.scorechapter;

import java.util.List;

/** One score choice of the chapter rating: its tip text and the tags offered with it. */
public class ScoreChapterData {

    public static class Tag {
        public int id;
        public String title;
        public boolean IsSelected;
    }

    public int Score;

    public String Description;

    public boolean HasComment;

    public List<ScoreChapterData> Tabs;

    public List<Tag> Tags;
}
