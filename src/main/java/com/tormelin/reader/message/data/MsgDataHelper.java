/*
 * Builds and reads chat message text made of tags. The add-or-update methods all go through
 * addOrUpdateTag, which replaces the first matching tag in entry.msg or appends a new one.
 * updateXmlMsgTransform parses that text back into a fresh msgTrans with an XmlPullParser, and
 * apply maps each tag name to its field.
 */
package com.tormelin.reader.message.data;

import com.tormelin.commonlib.db.entry.TalkEntry;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat messages carry their parts as tags in the text: &lt;Title&gt;, &lt;Content&gt;,
 * &lt;MessageType&gt;, &lt;Vote&gt;, &lt;VoteNote&gt;, &lt;LinkUrl&gt;, &lt;BigPicture&gt;,
 * &lt;ChatGuid&gt;, &lt;ReplyId&gt;. These add or replace a tag and read them into msgTrans.
 */
public class MsgDataHelper {

    /**
     * The value goes in as its string form, as is; for example ("Vote", -1) gives
     * "<Vote>-1</Vote>".
     */
    public static String getFullTagString(String tag, Object value) {
        return "<" + tag + ">" + value + "</" + tag + ">";
    }

    /**
     * A null msg counts as empty. The lazy DOTALL pattern finds the first pair of this tag, even
     * across line breaks. That span is replaced and the rest of the text kept; with no match, the
     * tag is appended. For example, "hi<Vote>1</Vote>" with -1 becomes "hi<Vote>-1</Vote>".
     */
    private static void addOrUpdateTag(TalkEntry entry, String tag, Object value) {
        String text = entry.msg == null ? "" : entry.msg;
        Matcher m = Pattern.compile("<" + tag + ">.*?</" + tag + ">", Pattern.DOTALL).matcher(text);
        String full = getFullTagString(tag, value);
        entry.msg = m.find() ? text.substring(0, m.start()) + full + text.substring(m.end()) : text + full;
    }

    public static void addOrUpdateTitleTag(TalkEntry entry, String title) {
        addOrUpdateTag(entry, "Title", title);
    }

    public static void addOrUpdateContentTag(TalkEntry entry, String content) {
        addOrUpdateTag(entry, "Content", content);
    }

    public static void addOrUpdateMessageTypeTag(TalkEntry entry, int type) {
        addOrUpdateTag(entry, "MessageType", type);
    }

    /** 1 thumbs up, -1 thumbs down. */
    public static void addOrUpdateVoteTag(TalkEntry entry, int vote) {
        addOrUpdateTag(entry, "Vote", vote);
    }

    public static void addOrUpdateVoteNoteTag(TalkEntry entry, String note) {
        addOrUpdateTag(entry, "VoteNote", note);
    }

    /** Reads the tags of the entry's text into a new msgTrans; text that is no tag list is left out. */
    public static void updateXmlMsgTransform(XmlPullParser parser, TalkEntry entry) {
        // msgTrans is replaced before any check, so a null msg or a failed parse still leaves an
        // empty MsgTrans rather than the old values.
        TalkEntry.MsgTrans trans = new TalkEntry.MsgTrans();
        entry.msgTrans = trans;
        if (entry.msg == null) {
            return;
        }
        try {
            // The <m> wrapper gives the parser a single root, since the text may hold several
            // sibling tags with plain text around them.
            parser.setInput(new StringReader("<m>" + entry.msg + "</m>"));
            String tag = null;
            // tag holds the name of the element that is open. Text is applied only while one is
            // open, and an end tag clears it, so text between tags is dropped. The <m> root is
            // opened as well, but apply ignores its name.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    apply(trans, tag, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            // Plain text messages have no tags; tag values holding '&' or '<' are read one tag at a time.
            Matcher m = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(entry.msg);
            // Each pair whose closing name repeats the opening one, through the \1 backreference,
            // is applied in order. Plain text matches nothing, so msgTrans stays empty.
            while (m.find()) {
                apply(trans, m.group(1), m.group(2));
            }
        }
    }

    /**
     * Title, Content and any other name fall to default and are not stored. A repeated tag
     * overwrites the earlier value.
     */
    private static void apply(TalkEntry.MsgTrans trans, String tag, String value) {
        switch (tag) {
            case "MessageType":
                trans.messageType = parseInt(value);
                break;
            case "Vote":
                trans.vote = parseInt(value);
                break;
            case "VoteNote":
                trans.comment_str = value;
                break;
            case "LinkUrl":
                trans.linkUrl = value;
                break;
            case "BigPicture":
                trans.bigPicture = value;
                break;
            case "ChatGuid":
                trans.chatGuid = value;
                break;
            case "ReplyId":
                trans.replyId = value;
                break;
            default:
                break;
        }
    }

    /**
     * Surrounding whitespace is trimmed, and text that is not a number gives 0; for example " 1 "
     * gives 1 and "up" gives 0.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
