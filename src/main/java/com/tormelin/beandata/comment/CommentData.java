package com.tormelin.beandata.comment;

public class CommentData {
    public long CommentId;
    public boolean HasSupport;
    public int SupportNum;
    public String NickName;
    public String Content;
    /** True for the user's own comment, which can be deleted. */
    public boolean IsMine;
}
