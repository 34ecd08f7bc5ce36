/*
 * Keeps a process-wide cache of paragraph comment items per chapter, keyed by book id and chapter
 * id, filled by NoteLoader. Reads and replacements hand out and store copies of the list, while
 * the items themselves stay shared, so a count raised by addParaComment shows in any item object
 * obtained earlier from the same stored list. All map access goes through static synchronized
 * methods; currentComment is also written directly from outside.
 */
package com.tormelin.bookread.note;

import com.tormelin.beandata.note.Response_31002;
import com.tormelin.bookread.text.readfile.BookChapterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Paragraph comments held per chapter, and the comment the user wrote last. */
public class ParaCommentUtil {

    /** The comment written last in ParagraphMarkActivity. */
    public static Response_31002.PCommentEntity currentComment;

    private static final Map<String, List<Response_31002.Response_31002_Item>> comments = new HashMap<>();

    /**
     * For example book 12, chapter 345 gives "12_345"; a null id becomes the text "null".
     */
    private static String key(String bookId, String chapterId) {
        return bookId + "_" + chapterId;
    }

    /** The chapter's paragraph comment items; empty when none were loaded. */
    public static synchronized List<Response_31002.Response_31002_Item> getComments(BookChapterInfo info) {
        List<Response_31002.Response_31002_Item> list = comments.get(key(info.bookId, info.getChapterId()));
        // A chapter with no entry returns a fresh empty list without storing it.
        return list == null ? new ArrayList<Response_31002.Response_31002_Item>() : new ArrayList<>(list);
    }

    public static synchronized void setComments(String bookId, String chapterId, List<Response_31002.Response_31002_Item> items) {
        // A null list replaces the chapter's items with an empty list.
        comments.put(key(bookId, chapterId), items == null ? new ArrayList<Response_31002.Response_31002_Item>() : new ArrayList<>(items));
    }

    /** Adds the user's comment to the paragraph's item, creating the item when it has none. */
    public static synchronized void addParaComment(BookChapterInfo info, int pos, Response_31002.PCommentEntity comment) {
        String k = key(info.bookId, info.getChapterId());
        List<Response_31002.Response_31002_Item> list = comments.get(k);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(k, list);
        }
        Response_31002.Response_31002_Item item = null;
        // Takes the first item with this paragraph index; a new item is created only when none
        // matches.
        for (Response_31002.Response_31002_Item it : list) {
            if (it.pIndex == pos) {
                item = it;
                break;
            }
        }
        if (item == null) {
            item = new Response_31002.Response_31002_Item();
            item.pIndex = pos;
            list.add(item);
        }
        // Raises the local count only; nothing is sent to the server here.
        item.pCommentNum++;
        currentComment = comment;
    }

    public static synchronized void clear() {
        comments.clear();
        // Empties every chapter and forgets the last comment.
        currentComment = null;
    }
}
