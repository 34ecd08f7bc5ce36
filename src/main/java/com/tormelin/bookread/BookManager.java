package com.tormelin.bookread;

import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.BookChapterInfo;

import java.util.List;

/**
 * The note being selected in the reader, and the chapter it belongs to. Only one reader screen
 * selects at a time, so the state is kept here for the page view and the note menus to share.
 */
public class BookManager {

    private static BookChapterInfo currentChapter;

    private static BookNoteBean currentNote;

    public static BookChapterInfo getCurrent() {
        return currentChapter;
    }

    public static void setCurrent(BookChapterInfo chapter, BookNoteBean note) {
        currentChapter = chapter;
        currentNote = note;
    }

    public static BookNoteBean getCurrentNote() {
        return currentNote;
    }

    public static void setCurrentNote(BookNoteBean note, BookChapterInfo chapter) {
        setCurrent(chapter, note);
    }

    /** The notes saved for the chapter. */
    public static List<BookNoteBean> loadNoteBeans(BookChapterInfo info) {
        return com.tormelin.bookread.note.db.execute.NoteDbExecutor.getInstance()
                .loadNotes(info.bookId, info.getChapterId());
    }

    /** Saves the note's new range for the chapter. */
    public static void saveNote(BookNoteBean note, String chapterId) {
        com.tormelin.bookread.note.db.execute.NoteDbExecutor.getInstance().updateNote(note, chapterId);
    }

    /** Drops the selection when the reader that made it closes. */
    public static void unregister(TextViewerActivity activity) {
        setCurrent(null, null);
    }
}
