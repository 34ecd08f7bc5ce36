/*
 * Stores reading positions and the signed-in user in a SQLite database named common.db, through
 * one shared instance created on first use. Writes and callback queries are queued on DbWorker's
 * single background thread, so they run one at a time in the order they were submitted, and their
 * results are posted to the main thread. getAllBookRecords and queryReadRecords instead query on
 * the caller's thread. Every record query goes through records, which sorts by last_read_time
 * descending and turns each row back into a BookRecord. The user table holds a single row with id
 * 1.
 */
package com.tormelin.commonlib.db.execute;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.entry.UserEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.config.AppConfig;

/**
 * The app's reading records (one per book, newest first) and the stored user, in SQLite.
 * Calls with a callback run in the background and answer on the main thread; the others run
 * where they are called.
 */
public class DbExecutor {
    private static final String RECORDS = "book_record";
    private static final String USER = "user_entity";
    /**
     * Row limit for queryLatestRecords, passed to SQLite as the text "20".
     */
    private static final int LATEST_COUNT = 20;
    private static DbExecutor instance;
    private final SQLiteOpenHelper helper;

    private DbExecutor(Context context) {
        helper = new SQLiteOpenHelper(context, "common.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // book_id is the primary key, so saving a record for a book already stored
                // replaces its row. Booleans are kept as 0/1 integers.
                db.execSQL("CREATE TABLE " + RECORDS + " (book_id TEXT PRIMARY KEY, book_name TEXT, book_type INTEGER,"
                        + " chapter_id TEXT, chapter_index INTEGER, chapter_name TEXT, cover_url TEXT, file_path TEXT,"
                        + " fallback_path TEXT, subtitle TEXT, offset INTEGER, read_percent REAL, is_complete INTEGER,"
                        + " read_end INTEGER, last_read_time INTEGER)");
                // The id column lets saveUser always write id 1, keeping a single user row.
                db.execSQL("CREATE TABLE " + USER + " (id INTEGER PRIMARY KEY, user_id TEXT, user_json TEXT,"
                        + " sign_date INTEGER, signed INTEGER, has_real_name INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance and one open
     * helper.
     */
    public static synchronized DbExecutor getInstance() {
        if (instance == null) {
            instance = new DbExecutor(AppConfig.appContext);
        }
        return instance;
    }

    /** Saves the record as the book's latest position, stamped with the current time. */
    public void saveRecord(final BookRecord record) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                // The stamp is set on the worker thread and also written into the caller's object,
                // so ordering by last_read_time puts the most recently saved book first.
                record.lastReadTime = System.currentTimeMillis();
                ContentValues v = new ContentValues();
                v.put("book_id", record.bookId);
                v.put("book_name", record.bookName);
                v.put("book_type", record.bookType);
                v.put("chapter_id", record.chapterId);
                v.put("chapter_index", record.chapterIndex);
                v.put("chapter_name", record.chapterName);
                v.put("cover_url", record.coverUrl);
                v.put("file_path", record.filePath);
                v.put("fallback_path", record.fallbackPath);
                v.put("subtitle", record.subtitle);
                v.put("offset", record.offset);
                v.put("read_percent", record.readPercent);
                v.put("is_complete", record.isComplete ? 1 : 0);
                v.put("read_end", record.readEnd ? 1 : 0);
                v.put("last_read_time", record.lastReadTime);
                // CONFLICT_REPLACE deletes the existing row with the same book_id and inserts this
                // one, so every field is overwritten, not merged; saving chapterIndex 3 after a
                // record at 5 leaves only 3.
                helper.getWritableDatabase().insertWithOnConflict(RECORDS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /** All records, newest first. */
    public List<BookRecord> getAllBookRecords() {
        // Runs the query on the calling thread; the null arguments mean no filter and no limit.
        return records(null, null, null);
    }

    public List<BookRecord> queryReadRecords() {
        return getAllBookRecords();
    }

    public void queryAllRecords(final DbCallback<List<BookRecord>> callback) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                // Because the worker is single-threaded, a query queued after saveRecord sees the
                // saved row.
                DbWorker.deliver(callback, getAllBookRecords());
            }
        });
    }

    public void queryReadHistory(DbCallback<List<BookRecord>> callback) {
        queryAllRecords(callback);
    }

    /** The twenty newest records. */
    public void queryLatestRecords(final DbCallback<List<BookRecord>> callback) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                DbWorker.deliver(callback, records(null, null, String.valueOf(LATEST_COUNT)));
            }
        });
    }

    /** The book's record, or null. */
    public void queryBookRecord(final String bookId, final DbCallback<BookRecord> callback) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                // A limit of "1" with the newest-first order yields at most one row. An empty list
                // means the book was never saved, and the callback gets null.
                List<BookRecord> list = records("book_id = ?", new String[]{bookId}, "1");
                DbWorker.deliver(callback, list.isEmpty() ? null : list.get(0));
            }
        });
    }

    public void queryRecord(String bookId, DbCallback<BookRecord> callback) {
        queryBookRecord(bookId, callback);
    }

    /** The book's record when it is at chapterIndex, else null. */
    public void query(final String bookId, final int chapterIndex, final DbCallback<BookRecord> callback) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                // Since each book has a single row, this matches only when the book's latest
                // position is in chapterIndex; a record at chapter 4 asked for with 5 yields null.
                List<BookRecord> list = records("book_id = ? AND chapter_index = ?",
                        new String[]{bookId, String.valueOf(chapterIndex)}, "1");
                DbWorker.deliver(callback, list.isEmpty() ? null : list.get(0));
            }
        });
    }

    public void saveUser(final UserEntity user) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                ContentValues v = new ContentValues();
                // A fixed id makes each save replace the one user row.
                v.put("id", 1);
                v.put("user_id", user.userId);
                v.put("user_json", user.userJson);
                // A missing date is stored as 0, and queryUser turns 0 back into null.
                v.put("sign_date", user.signDate == null ? 0L : user.signDate.getTime());
                v.put("signed", user.signed ? 1 : 0);
                v.put("has_real_name", user.hasRealName ? 1 : 0);
                helper.getWritableDatabase().insertWithOnConflict(USER, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /** The stored user, or null. */
    public void queryUser(final DbCallback<UserEntity> callback) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                UserEntity user = null;
                Cursor c = helper.getReadableDatabase().query(USER, null, null, null, null, null, null);
                try {
                    // Only the first row is read; with no row saved, the callback receives null.
                    if (c.moveToFirst()) {
                        user = new UserEntity();
                        user.userId = c.getString(c.getColumnIndexOrThrow("user_id"));
                        user.userJson = c.getString(c.getColumnIndexOrThrow("user_json"));
                        long date = c.getLong(c.getColumnIndexOrThrow("sign_date"));
                        user.signDate = date == 0 ? null : new Date(date);
                        user.signed = c.getInt(c.getColumnIndexOrThrow("signed")) == 1;
                        user.hasRealName = c.getInt(c.getColumnIndexOrThrow("has_real_name")) == 1;
                    }
                } finally {
                    c.close();
                }
                DbWorker.deliver(callback, user);
            }
        });
    }

    /**
     * Shared reader for the record queries. where and args filter with placeholders, and limit is
     * a row count as text, or null for all rows. Rows come newest first by last_read_time.
     */
    private List<BookRecord> records(String where, String[] args, String limit) {
        List<BookRecord> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(RECORDS, null, where, args, null, null, "last_read_time DESC", limit);
        try {
            // Each column is looked up by name, so the column order of the table does not matter;
            // integer flags are true only when exactly 1.
            while (c.moveToNext()) {
                BookRecord r = new BookRecord();
                r.bookId = c.getString(c.getColumnIndexOrThrow("book_id"));
                r.bookName = c.getString(c.getColumnIndexOrThrow("book_name"));
                r.bookType = c.getInt(c.getColumnIndexOrThrow("book_type"));
                r.chapterId = c.getString(c.getColumnIndexOrThrow("chapter_id"));
                r.chapterIndex = c.getInt(c.getColumnIndexOrThrow("chapter_index"));
                r.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
                r.coverUrl = c.getString(c.getColumnIndexOrThrow("cover_url"));
                r.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
                r.fallbackPath = c.getString(c.getColumnIndexOrThrow("fallback_path"));
                r.subtitle = c.getString(c.getColumnIndexOrThrow("subtitle"));
                r.offset = c.getLong(c.getColumnIndexOrThrow("offset"));
                r.readPercent = c.getFloat(c.getColumnIndexOrThrow("read_percent"));
                r.isComplete = c.getInt(c.getColumnIndexOrThrow("is_complete")) == 1;
                r.readEnd = c.getInt(c.getColumnIndexOrThrow("read_end")) == 1;
                r.lastReadTime = c.getLong(c.getColumnIndexOrThrow("last_read_time"));
                list.add(r);
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a column throws.
            c.close();
        }
        return list;
    }
}
