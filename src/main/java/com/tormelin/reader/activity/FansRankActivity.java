/*
 * Shows the fan ranking for the book whose id comes in the intent, with one nickname per row,
 * loaded once through loadList from FANS_RANK.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.beandata.book.FansRankResponse;

import reader.changdu.com.reader.R;
import request.RequestBuilder;
import request.RequestCodes;

/** A book's fans ranked by their rewards (FANS_RANK). */
public class FansRankActivity extends TextListActivity<FansRankResponse> {

    public static void start(Activity activity, String bookId) {
        activity.startActivity(new Intent(activity, FansRankActivity.class).putExtra(BookCommentActivity.EXTRA_BOOK_ID, bookId));
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.fans_rank);
    }

    @Override
    protected CharSequence textOf(FansRankResponse item) {
        return item.nick;
    }

    @Override
    public void initView() {
        // The id is read under the extra key shared with BookCommentActivity, which this class's
        // start also uses.
        String bookId = getIntent().getStringExtra(BookCommentActivity.EXTRA_BOOK_ID);
        loadList(new RequestBuilder().addParam("BookId", bookId).buildUrl(RequestCodes.FANS_RANK), RequestCodes.FANS_RANK, FansRankResponse.class);
    }
}
