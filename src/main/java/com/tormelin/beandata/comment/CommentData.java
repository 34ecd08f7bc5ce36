package com.tormelin.beandata.comment;

public class CommentData {
    public long CommentId;
    public boolean HasSupport;
    public int SupportNum;
}
