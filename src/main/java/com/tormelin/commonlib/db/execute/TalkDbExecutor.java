/*
 * Stores chat messages in a separate SQLite database for each user id. It offers insert, update,
 * delete, read-state and list queries. Every method queues its work on DbWorker's shared single
 * thread and, when a callback is given, posts the result to the main thread. values turns an entry
 * into ContentValues, and query turns rows back into TalkEntry objects, newest first by ts2. msgId
 * is the local row id, assigned on insert and used by update and delete, while uid groups the rows
 * of a conversation.
 */
package com.tormelin.commonlib.db.execute;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.commonlib.db.entry.TalkEntry;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

/**
 * The chat messages of one user (one database per user id). A conversation with another party
 * is made of the messages sent by either of them; lists are newest first (by ts2).
 */
public class TalkDbExecutor {
    private static final String TABLE = "talk";
    private final String myUid;
    private final SQLiteOpenHelper helper;

    public TalkDbExecutor(String myUid) {
        // A null user id is treated as empty, giving the file talk_.db, so null and "" share one
        // database.
        this.myUid = myUid == null ? "" : myUid;
        helper = new SQLiteOpenHelper(AppConfig.appContext, "talk_" + this.myUid + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT makes SQLite hand out a fresh msg_id for each insert, never reused
                // from deleted rows.
                db.execSQL("CREATE TABLE " + TABLE + " (msg_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id_s INTEGER,"
                        + " uid TEXT, nick_name TEXT, head_url TEXT, head_frame_url TEXT, is_vip INTEGER, act INTEGER,"
                        + " type INTEGER, msg TEXT, is_reply INTEGER, is_read INTEGER, send_success INTEGER, ts TEXT,"
                        + " ts_long INTEGER, ts2 INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores a new message; its msgId is set to the new row id. */
    public void insert(final TalkEntry entry) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                insertNow(entry);
            }
        });
    }

    /** Stores the messages; the callback gets how many were stored. */
    public void insertAll(final DbCallback<Integer> callback, final List<TalkEntry> entries) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (TalkEntry e : entries) {
                        // insertNow uses the same writable database, so its inserts join this
                        // transaction. A row id of -1 marks a failed insert and is not counted, so
                        // the callback gets the number of rows stored.
                        if (insertNow(e) > 0) {
                            count++;
                        }
                    }
                    // Without this mark, endTransaction rolls every insert back. An exception
                    // before it skips both the commit and the callback.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                DbWorker.deliver(callback, count);
            }
        });
    }

    public void update(final TalkEntry entry) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                // Matches the row by the entry's local msgId, so an entry never inserted (msgId 0)
                // updates nothing. All columns are rewritten from the entry.
                helper.getWritableDatabase().update(TABLE, values(entry), "msg_id = ?", new String[]{String.valueOf(entry.msgId)});
            }
        });
    }

    public void delete(final TalkEntry entry, final DbCallback<Integer> callback) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                // The callback gets the number of rows removed: 1 when the msgId existed and 0
                // otherwise.
                int n = helper.getWritableDatabase().delete(TABLE, "msg_id = ?", new String[]{String.valueOf(entry.msgId)});
                DbWorker.deliver(callback, n);
            }
        });
    }

    /** Deletes the whole conversation with other; the user's own messages to other are stored under other's uid. */
    public void clear(final TalkEntry other) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                helper.getWritableDatabase().delete(TABLE, "uid = ?", new String[]{other.uid});
            }
        });
    }

    /** Marks the messages from other as read. */
    public void markRead(final TalkEntry other) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                ContentValues v = new ContentValues();
                v.put("is_read", 1);
                helper.getWritableDatabase().update(TABLE, v, "uid = ? AND is_read = 0", new String[]{other.uid});
            }
        });
    }

    /** Number of unread messages from other. */
    public void countUnread(final TalkEntry other, final DbCallback<Integer> callback) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                // COUNT(*) always returns one row, so n is 0 only when there is no unread message
                // from other.
                Cursor c = helper.getReadableDatabase().rawQuery(
                        "SELECT COUNT(*) FROM " + TABLE + " WHERE uid = ? AND is_read = 0", new String[]{other.uid});
                int n = 0;
                try {
                    if (c.moveToFirst()) {
                        n = c.getInt(0);
                    }
                } finally {
                    c.close();
                }
                DbWorker.deliver(callback, n);
            }
        });
    }

    /** The newest count messages of the conversation with other. */
    public void queryLatest(final TalkEntry other, final int count, final DbCallback<List<TalkEntry>> callback) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                // Picks rows stored under either the user's own uid or other's, keeping the newest
                // count of them by ts2.
                DbWorker.deliver(callback, query("uid IN (?, ?)", new String[]{myUid, other.uid}, String.valueOf(count)));
            }
        });
    }

    /** The newest count messages of the conversation (the pages loaded so far). */
    public void queryPage(TalkEntry other, int count, DbCallback<List<TalkEntry>> callback) {
        // Always reloads from the newest message, so count must cover every page already shown.
        queryLatest(other, count, callback);
    }

    /** The newest message of each conversation. */
    public void queryTalkList(final DbCallback<List<TalkEntry>> callback) {
        DbWorker.run(new Runnable() {
            @Override
            public void run() {
                // For each uid other than the user's own, the inner query keeps the rows whose ts2
                // equals that uid's largest ts2. With rows of uid A at ts2 5 and 9, only the 9 row
                // is listed; two rows sharing the maximum both appear.
                DbWorker.deliver(callback, query("msg_id IN (SELECT msg_id FROM " + TABLE
                        + " t WHERE t.uid != ? AND t.ts2 = (SELECT MAX(ts2) FROM " + TABLE + " WHERE uid = t.uid))",
                        new String[]{myUid}, null));
            }
        });
    }

    private long insertNow(TalkEntry entry) {
        ContentValues v = values(entry);
        // msg_id is dropped so SQLite assigns a new id instead of inserting the entry's current
        // msgId, which is 0 for a new entry.
        v.remove("msg_id");
        long id = helper.getWritableDatabase().insert(TABLE, null, v);
        // insert returns -1 on failure, so only a real row id is copied back into the entry.
        if (id > 0) {
            entry.msgId = id;
        }
        return id;
    }

    private static ContentValues values(TalkEntry e) {
        ContentValues v = new ContentValues();
        // Included for update, which rewrites the same id; insertNow removes it before inserting.
        v.put("msg_id", e.msgId);
        v.put("msg_id_s", e.msgId_s);
        v.put("uid", e.uid);
        v.put("nick_name", e.nickName);
        v.put("head_url", e.headUrl);
        v.put("head_frame_url", e.headFrameUrl);
        // Booleans become 1 or 0, and query reads them back as true only for 1.
        v.put("is_vip", e.isVip ? 1 : 0);
        v.put("act", e.act);
        v.put("type", e.type);
        v.put("msg", e.msg);
        v.put("is_reply", e.isReply ? 1 : 0);
        v.put("is_read", e.isRead ? 1 : 0);
        v.put("send_success", e.sendSuccess);
        v.put("ts", e.ts);
        v.put("ts_long", e.ts_long);
        v.put("ts2", e.ts2);
        return v;
    }

    private List<TalkEntry> query(String where, String[] args, String limit) {
        List<TalkEntry> list = new ArrayList<>();
        // where and args select rows with placeholders; limit is a row count as text, or null for
        // all rows.
        Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, "ts2 DESC", limit);
        try {
            while (c.moveToNext()) {
                TalkEntry e = new TalkEntry();
                e.msgId = c.getLong(c.getColumnIndexOrThrow("msg_id"));
                e.msgId_s = c.getLong(c.getColumnIndexOrThrow("msg_id_s"));
                e.uid = c.getString(c.getColumnIndexOrThrow("uid"));
                e.nickName = c.getString(c.getColumnIndexOrThrow("nick_name"));
                e.headUrl = c.getString(c.getColumnIndexOrThrow("head_url"));
                e.headFrameUrl = c.getString(c.getColumnIndexOrThrow("head_frame_url"));
                e.isVip = c.getInt(c.getColumnIndexOrThrow("is_vip")) == 1;
                e.act = c.getInt(c.getColumnIndexOrThrow("act"));
                e.type = c.getInt(c.getColumnIndexOrThrow("type"));
                e.msg = c.getString(c.getColumnIndexOrThrow("msg"));
                e.isReply = c.getInt(c.getColumnIndexOrThrow("is_reply")) == 1;
                e.isRead = c.getInt(c.getColumnIndexOrThrow("is_read")) == 1;
                e.sendSuccess = c.getInt(c.getColumnIndexOrThrow("send_success"));
                e.ts = c.getString(c.getColumnIndexOrThrow("ts"));
                e.ts_long = c.getLong(c.getColumnIndexOrThrow("ts_long"));
                e.ts2 = c.getLong(c.getColumnIndexOrThrow("ts2"));
                list.add(e);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
