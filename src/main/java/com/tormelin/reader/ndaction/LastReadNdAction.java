package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.ndaction.NdActionRunner;

import java.io.File;
import java.util.List;

import launch.ReaderLaunchParams;

/**
 * "lastread(bookid=)": opens the book where it was last read, from the saved chapter file; when
 * that file is gone the book is opened as "readonline" does it. "lastread()" without a book id
 * (the widget's and the launcher shortcut's "last read") opens the latest reading record.
 */
public class LastReadNdAction extends NdActionParser {

    @Override
    public String getActionType() {
        return "lastread";
    }

    @Override
    protected int shouldUrlLoading(final WebView view, NdAction entity, final ActionHandler handler) {
        final String bookId = entity.getParameter(ReadOnLineNdAction.PARAM_BOOK_ID);
        if (getActivity() == null) {
            return -1;
        }
        if (TextUtils.isEmpty(bookId)) {
            DbExecutor.getInstance().queryLatestRecords(new DbCallback<List<BookRecord>>() {
                @Override
                public void onComplete(List<BookRecord> records) {
                    // With no record at all there is nothing to open.
                    if (records != null && !records.isEmpty()) {
                        open(view, handler, records.get(0).bookId, records.get(0), 0);
                    }
                }
            });
            return 0;
        }
        openBook(view, handler, bookId, 0);
        return 0;
    }

    /**
     * Opens the book at its reading record; autoPlayBook is the reader's "key_auto_playbook"
     * (TextViewerActivity.MODE_AUTO_PLAY reads aloud, 0 does not).
     */
    protected void openBook(final WebView view, final ActionHandler handler, final String bookId, final int autoPlayBook) {
        DbExecutor.getInstance().queryRecord(bookId, new DbCallback<BookRecord>() {
            @Override
            public void onComplete(BookRecord record) {
                open(view, handler, bookId, record, autoPlayBook);
            }
        });
    }

    private void open(WebView view, ActionHandler handler, String bookId, BookRecord record, int autoPlayBook) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (record != null && !TextUtils.isEmpty(record.filePath) && new File(record.filePath).exists()) {
            ReaderLaunchParams params = new ReaderLaunchParams(record.filePath, record.chapterName, record.chapterIndex,
                    null, false, bookId, record.chapterId, record.offset);
            params.history = true;
            params.autoPlayBook = autoPlayBook;
            TextViewerActivity.openBookFromFile(activity, params, false);
        } else {
            String action = new Builder("readonline").add(ReadOnLineNdAction.PARAM_BOOK_ID, bookId).build();
            NdActionRunner.from(activity).execute(view, action, null, handler, null);
        }
    }
}
