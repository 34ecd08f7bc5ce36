package com.tormelin.bookread.text.scorechapter;

import java.util.List;

/** The chapter score answer (9085): the user's score, the score choices and the end-of-chapter book. */
public class Response9085Data {

    public int StatusCode;

    public String Score;

    public boolean HasComment;

    public List<ScoreChapterData> Tabs;

    public EndChapterPushDto pushDto;
}
