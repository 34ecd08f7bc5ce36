package chat;

import java.util.Collections;
import java.util.List;

import com.tormelin.commonlib.db.entry.TalkEntry;

/** Ids and formats of the in-app chat with the backend's service accounts. */
public final class ChatConstants {
    private ChatConstants() {
    }

    /** Account id of customer service. */
    public static final String SERVICE_UID = "10000";
    /** Conversation id of the customer service chat. */
    public static final String CUSTOMER_SERVICE_ID = SERVICE_UID;
    /** Account id of the automatic answering robot. */
    public static final String ROBOT_UID = "10001";
    /** Id the backend gives the user's own side of a chat. */
    public static final String SELF_CHAT_ID = "0";
    /** Format of the message times the backend sends. */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The ndaction that opens the customer service chat. */
    public static String getChatAction() {
        return "ndaction:tomessage(uid=" + SERVICE_UID + ")";
    }

    /** Sorts messages oldest first (by ts_long). */
    public static void sortMessages(List<TalkEntry> messages) {
        if (messages != null) {
            Collections.sort(messages, (a, b) -> Long.compare(a.ts_long, b.ts_long));
        }
    }
}
