/*
 * Carries the new chat messages; msgList has no default, so it starts null.
 */
package com.tormelin.reader.net.response;

import com.tormelin.commonlib.db.entry.TalkEntry;

import java.util.ArrayList;

/** New chat messages (3011). */
public class Response_3011 {
    public ArrayList<TalkEntry> msgList;
}
