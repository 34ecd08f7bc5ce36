/*
 * Lists the comments for the book id passed in the intent and lets the user post a new one from an
 * input field. After a successful post, the field is cleared, RESULT_OK is set and the list is
 * fetched again. The book id is read from the intent each time it is needed and is never stored.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.beandata.comment.CommentData;

import reader.changdu.com.reader.R;
import request.RequestBuilder;
import request.RequestCodes;

/**
 * A book's comments (BOOK_COMMENTS) with a field to post one (COMMENT_POST). Started for
 * REQUEST_CODE; RESULT_OK tells the caller a comment was posted. A tap opens the comment's replies.
 */
public class BookCommentActivity extends TextListActivity<CommentData> {
    public static final int REQUEST_CODE = 1232;
    /**
     * Package-private so that CommentActivity, CommentDetailActivity and FansRankActivity read and
     * write the book id under the same key.
     */
    static final String EXTRA_BOOK_ID = "book_id";

    public static void start(Activity activity, String bookId) {
        activity.startActivityForResult(new Intent(activity, BookCommentActivity.class).putExtra(EXTRA_BOOK_ID, bookId), REQUEST_CODE);
    }

    private String bookId() {
        return getIntent().getStringExtra(EXTRA_BOOK_ID);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.book_comments);
    }

    @Override
    protected CharSequence textOf(CommentData item) {
        return item.NickName + ": " + item.Content;
    }

    @Override
    protected void onItemClick(CommentData item) {
        // The numeric CommentId is turned into a string because CommentDetailActivity reads its
        // extras as strings.
        CommentDetailActivity.start(this, bookId(), String.valueOf(item.CommentId));
    }

    @Override
    public void initView() {
        addInput(R.string.write_comment_hint, (input, text) -> {
            String url = new RequestBuilder().addParam("BookId", bookId()).addParam("Content", text).buildUrl(RequestCodes.COMMENT_POST);
            post(url, RequestCodes.COMMENT_POST, () -> {
                input.setText("");
                // Set on every successful post, so the caller gets RESULT_OK whenever at least one
                // comment was posted before the user leaves.
                setResult(RESULT_OK);
                load();
            });
        });
        load();
    }

    private void load() {
        loadList(new RequestBuilder().addParam("BookId", bookId()).buildUrl(RequestCodes.BOOK_COMMENTS), RequestCodes.BOOK_COMMENTS, CommentData.class);
    }
}
