package com.tormelin.commonlib.db.entry;

import org.json.JSONObject;

import java.util.List;

/**
 * One message of a customer-service chat, or (for the two parties) a participant of it. Times
 * are kept as text (ts) and as milliseconds (ts_long, ts2 the server's).
 */
public class TalkEntry {
    /** Structured content parsed from msg; not stored. */
    public static class MsgTrans {
        public int messageType;
        public String linkUrl;
        public String bigPicture;
        public String chatGuid;
        public String replyId;
        public int vote;
        public int comment_tag;
        public String comment_str;
        public String comment_content;
        public List<JSONObject> evaluateTags;
    }

    public long msgId;
    /** The server's message id; 0 until the server has it. */
    public long msgId_s;
    public String uid;
    public String nickName;
    public String headUrl;
    public String headFrameUrl;
    public boolean isVip;
    public int act;
    public int type;
    public String msg;
    public transient MsgTrans msgTrans;
    public boolean isReply;
    public boolean isRead;
    /** 1 once sent to the server. */
    public int sendSuccess;
    public transient boolean showTime;
    public String ts;
    public long ts_long;
    public long ts2;
}
