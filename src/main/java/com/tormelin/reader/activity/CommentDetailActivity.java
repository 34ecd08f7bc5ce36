/*
 * Shows the replies to one comment and lets the user add a reply. The comment id and the book id
 * both come from the intent. A reply is sent with both ids, but the reply list is fetched by
 * comment id alone. After a reply is posted, the field is cleared and the list reloaded; no result
 * is returned to the caller.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.beandata.comment.CommentData;

import reader.changdu.com.reader.R;
import request.RequestBuilder;
import request.RequestCodes;

/** The replies to a comment (COMMENT_REPLIES) with a field to reply (COMMENT_REPLY). */
public class CommentDetailActivity extends TextListActivity<CommentData> {
    private static final String EXTRA_COMMENT_ID = "comment_id";

    /**
     * The comment id is a string extra; BookCommentActivity converts its numeric CommentId with
     * String.valueOf before calling.
     */
    public static void start(Activity activity, String bookId, String commentId) {
        activity.startActivity(new Intent(activity, CommentDetailActivity.class)
                .putExtra(BookCommentActivity.EXTRA_BOOK_ID, bookId).putExtra(EXTRA_COMMENT_ID, commentId));
    }

    private String commentId() {
        return getIntent().getStringExtra(EXTRA_COMMENT_ID);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.comment_replies);
    }

    @Override
    protected CharSequence textOf(CommentData item) {
        return item.NickName + ": " + item.Content;
    }

    @Override
    public void initView() {
        addInput(R.string.write_comment_hint, (input, text) -> {
            // The book id is read under BookCommentActivity's extra key, which start fills from
            // its bookId argument.
            String url = new RequestBuilder().addParam("BookId", getIntent().getStringExtra(BookCommentActivity.EXTRA_BOOK_ID))
                    .addParam("CommentId", commentId()).addParam("Content", text).buildUrl(RequestCodes.COMMENT_REPLY);
            post(url, RequestCodes.COMMENT_REPLY, () -> {
                input.setText("");
                // Reloading refetches the whole reply list, so the new reply shows up once the
                // server returns it.
                load();
            });
        });
        load();
    }

    private void load() {
        loadList(new RequestBuilder().addParam("CommentId", commentId()).buildUrl(RequestCodes.COMMENT_REPLIES), RequestCodes.COMMENT_REPLIES, CommentData.class);
    }
}
