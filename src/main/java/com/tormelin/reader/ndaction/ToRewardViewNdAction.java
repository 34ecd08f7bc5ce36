/*
 * Handles torewardview by launching RewardActivity for the book id, with the page source and a
 * night-mode flag.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.reader.activity.RewardActivity;

/** "torewardview(bookId=&useNight=&pageSource=)": the screen to tip the book. */
public class ToRewardViewNdAction extends NdActionParser {

    @Override
    public String getActionType() {
        return "torewardview";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        String bookId = entity.getParameter("bookid");
        Activity activity = getActivity();
        if (TextUtils.isEmpty(bookId) || activity == null) {
            return -1;
        }
        // Night mode is on only for the exact value "1", so a missing usenight means off.
        // pagesource is passed on even when it is absent.
        RewardActivity.launch(activity, bookId, entity.getParameter("pagesource"), "1".equals(entity.getParameter("usenight")));
        return 0;
    }
}
