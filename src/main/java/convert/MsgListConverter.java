package convert;

import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.reader.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import chat.ChatConstants;

/** Turns the messages of a 3011 reply into rows of the chat store. */
public class MsgListConverter {

    /**
     * Received messages count as sent (they are on the server). ts_long follows the server's ts2
     * (one below it, as for sent messages) or, without ts2, the ts text.
     */
    public static List<TalkEntry> toTalkEntries(List<TalkEntry> msgList) {
        List<TalkEntry> entries = new ArrayList<>();
        if (msgList == null) {
            return entries;
        }
        for (TalkEntry entry : msgList) {
            if (entry == null) {
                continue;
            }
            entry.sendSuccess = 1;
            entry.ts_long = entry.ts2 > 0 ? entry.ts2 - 1 : DateUtils.parseMillis(entry.ts, ChatConstants.TIME_FORMAT);
            entries.add(entry);
        }
        return entries;
    }
}
