package com.fenberen.push.base;

/** A received push: title, text and the custom JSON payload (see CustomViewData). */
public class PushMessage {
    public String messageId;
    public String title;
    public String content;
    public String customContent;
    public int pushType;
}
