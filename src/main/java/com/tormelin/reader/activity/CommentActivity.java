/*
 * A write-only screen: it loads no rows and shows only an input that posts a comment for the book
 * id in the intent. On success it sets RESULT_OK and closes, so a caller waiting on
 * BookCommentActivity.REQUEST_CODE can refresh.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;

import reader.changdu.com.reader.R;
import request.RequestBuilder;
import request.RequestCodes;

/**
 * Writes a comment on a book (COMMENT_POST), then closes with RESULT_OK (for
 * BookCommentActivity.REQUEST_CODE, so the caller reloads its comments).
 */
public class CommentActivity extends TextListActivity<Object> {

    public static void start(Activity activity, String bookId) {
        // Reuses BookCommentActivity's request code and extra key, so a caller handling that code
        // treats both screens alike.
        activity.startActivityForResult(new Intent(activity, CommentActivity.class).putExtra(BookCommentActivity.EXTRA_BOOK_ID, bookId),
                BookCommentActivity.REQUEST_CODE);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.label_para_comment);
    }

    @Override
    protected CharSequence textOf(Object item) {
        // No list is loaded on this screen; this only fills TextListActivity's required hook.
        return String.valueOf(item);
    }

    @Override
    public void initView() {
        // Read once here and captured by the lambda, so every post uses the id this screen was
        // started with.
        String bookId = getIntent().getStringExtra(BookCommentActivity.EXTRA_BOOK_ID);
        addInput(R.string.write_comment_hint, (input, text) -> {
            String url = new RequestBuilder().addParam("BookId", bookId).addParam("Content", text).buildUrl(RequestCodes.COMMENT_POST);
            post(url, RequestCodes.COMMENT_POST, () -> {
                setResult(RESULT_OK);
                finish();
            });
        });
    }
}
