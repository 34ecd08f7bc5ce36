/*
 * Offers the given error types as a list dialog over the activity. Once one is picked, it posts
 * that type with the book id, the chapter id and the selected text through HttpHelper. The chapter
 * is read from the paragraph only at send time, so the paragraph must carry its chapter info by
 * then.
 */
package com.tormelin.bookread.text.note;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.Nullable;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.welfare.data.BaseData;

import java.util.List;

import request.RequestBuilder;

/** Reports an error in the selected text: the user picks the error type, then it is sent (8100). */
public class NoteErrorWindow {

    private final Activity activity;

    private final TextParagraph paragraph;

    private final List<String> errorTypes;

    private final String text;

    public NoteErrorWindow(Activity activity, TextParagraph paragraph, List<String> errorTypes, String text) {
        this.activity = activity;
        this.paragraph = paragraph;
        this.errorTypes = errorTypes;
        this.text = text;
    }

    public void show() {
        // No dialog appears when the type list is null or empty, or when the activity is
        // finishing, so nothing is sent in those cases.
        if (errorTypes == null || errorTypes.isEmpty() || activity.isFinishing()) {
            return;
        }
        // which is the index of the tapped row. It matches errorTypes because the item array is
        // built from the same list in the same order.
        new AlertDialog.Builder(activity)
                .setItems(errorTypes.toArray(new String[0]), (dialog, which) -> send(errorTypes.get(which)))
                .show();
    }

    private void send(String type) {
        BookChapterInfo chapter = paragraph.getChapterInfo();
        RequestBuilder builder = new RequestBuilder();
        builder.put("bookId", chapter.bookId);
        builder.put("chapterId", chapter.getChapterId());
        builder.put("errorType", type);
        builder.put("content", text);
        HttpHelper.Companion.getInstance().create().responseType(Void.class).params(builder).protocol(8100)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Void> data) {
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                    }
                }).execute();
    }
}
