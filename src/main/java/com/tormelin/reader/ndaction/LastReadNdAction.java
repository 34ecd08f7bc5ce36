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

import launch.ReaderLaunchParams;

/**
 * "lastread(bookid=)": opens the book where it was last read, from the saved chapter file; when
 * that file is gone the book is opened as "readonline" does it.
 */
public class LastReadNdAction extends NdActionParser {

    @Override
    public String getActionType() {
        return "lastread";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        final String bookId = entity.getParameter(ReadOnLineNdAction.PARAM_BOOK_ID);
        if (TextUtils.isEmpty(bookId) || getActivity() == null) {
            return -1;
        }
        DbExecutor.getInstance().queryRecord(bookId, new DbCallback<BookRecord>() {
            @Override
            public void onComplete(BookRecord record) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (record != null && !TextUtils.isEmpty(record.filePath) && new File(record.filePath).exists()) {
                    ReaderLaunchParams params = new ReaderLaunchParams(record.filePath, record.chapterName, record.chapterIndex,
                            null, false, bookId, record.chapterId, record.offset);
                    params.history = true;
                    TextViewerActivity.openBookFromFile(activity, params, false);
                } else {
                    String action = new Builder("readonline").add(ReadOnLineNdAction.PARAM_BOOK_ID, bookId).build();
                    NdActionRunner.from(activity).execute(view, action, null, handler, null);
                }
            }
        });
        return 0;
    }
}
