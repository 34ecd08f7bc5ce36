/*
 * Owns one SQLite database with a single book_note table and a lazily created shared instance.
 * Inserts, deletes and updates queue on one background thread, so they run one at a time in call
 * order; insert and delete results go to the main thread through a Handler, while updates report
 * nothing. loadNotes reads synchronously on the caller's thread, so a write queued just before it
 * may not be visible yet.
 */
package com.tormelin.bookread.note.db.execute;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.note.db.entry.NoteEntry;
import com.tormelin.commonlib.db.execute.DbCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores the reader's notes in SQLite. Writes run on one background thread; their callbacks are
 * called on the main thread.
 */
public class NoteDbExecutor {

    private static final String TABLE = "book_note";

    private static NoteDbExecutor instance;

    private final SQLiteOpenHelper helper;

    /**
     * One worker thread keeps writes in submission order and off the calling thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NoteDbExecutor(Context context) {
        // Version 1; onCreate builds the table only when the database file is first created.
        helper = new SQLiteOpenHelper(context, "book_note.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " book_id TEXT, chapter_id TEXT, chapter_index TEXT, begin_location INTEGER,"
                        + " end_location INTEGER, content TEXT, color INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized NoteDbExecutor getInstance() {
        if (instance == null) {
            // Built once with ReaderApp's context; every later call returns the same object under
            // this method's lock.
            instance = new NoteDbExecutor(ReaderApp.getContext());
        }
        return instance;
    }

    /** Inserts the note; the callback, when given, gets the new row id. */
    public void addNote(final NoteEntry entry, final DbCallback<Long> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("book_id", entry.bookId);
                values.put("chapter_id", entry.chapterId);
                values.put("chapter_index", entry.chapterIndex);
                values.put("begin_location", entry.noteBeginLocation);
                values.put("end_location", entry.noteEndLocation);
                values.put("content", entry.noteContent);
                values.put("color", entry.color);
                // insert returns the new row id, or -1 when the insert fails; either value is
                // passed on to the callback.
                long id = helper.getWritableDatabase().insert(TABLE, null, values);
                deliver(callback, id);
            }
        });
    }

    /** Deletes the note; the callback gets the number of rows removed. */
    public void deleteNote(final int noteId, final DbCallback<Integer> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The id goes in as a bound argument; the count is 0 when no row had that id.
                int n = helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(noteId)});
                deliver(callback, n);
            }
        });
    }

    /** Saves a note's new range. */
    public void updateNote(final BookNoteBean note, final String chapterId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                // The chapter id is overwritten along with the range, using the value given here.
                values.put("chapter_id", chapterId);
                values.put("begin_location", note.getStart());
                values.put("end_location", note.getEnd());
                // No callback, so callers cannot learn whether a row matched the note id.
                helper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(note.getNoteId())});
            }
        });
    }

    /**
     * The notes of the chapter, in text order. Reads on the calling thread. A local file's notes
     * are saved with no book and chapter id, which match here as the text "null".
     */
    public List<BookNoteBean> loadNotes(String bookId, String chapterId) {
        List<BookNoteBean> list = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = helper.getReadableDatabase().query(TABLE,
                new String[]{"_id", "begin_location", "end_location", "content", "color"},
                "ifnull(book_id, 'null') = ? AND ifnull(chapter_id, 'null') = ?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterId)},
                null, null, "begin_location")) {
            // Column indexes follow the projection: 0 _id, 1 begin, 2 end, 3 content, 4 color.
            while (c.moveToNext()) {
                BookNoteBean bean = new BookNoteBean();
                bean.setNoteId(c.getInt(0));
                // The book id comes from the argument, not from the row.
                bean.setBookId(bookId);
                bean.setStart(c.getLong(1));
                bean.setEnd(c.getLong(2));
                bean.setContent(c.getString(3));
                bean.setColor(c.getInt(4));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * A null callback skips the post; otherwise onComplete runs later on the main thread, after
     * the background task has returned.
     */
    private <T> void deliver(final DbCallback<T> callback, final T data) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(data);
            }
        });
    }
}
