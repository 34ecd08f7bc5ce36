package com.tormelin.reader.net.response;

import com.tormelin.commonlib.db.entry.TalkEntry;

import java.util.ArrayList;

/**
 * The answer to a sent chat message (and to the welcome request): the server's time of it (ts
 * text, ts2 millis), the welcome words, and whether a person of customer service is answering.
 */
public class SendMessageResponse {
    public String ts;
    public long ts2;
    public String word;
    public String customerServiceWord;
    public boolean isOnCustomerService;
    public ArrayList<TalkEntry> msgList;
}
