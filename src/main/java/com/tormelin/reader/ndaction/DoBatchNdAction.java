/*
 * Handles the dobatch action. It fills a BatchBuyInfo from the action's parameters and starts
 * BatchBuyUtil's multi-chapter purchase, whose listener reports back later.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookread.text.BatchBuyUtil;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;

/**
 * "dobatch(bookid=&chapterid=)": buys several chapters of the book from the chapter on
 * (BatchBuyUtil); a purchase is told to the handler as RESULT_OK.
 */
public class DoBatchNdAction extends NdActionParser {

    @Override
    public String getActionType() {
        return "dobatch";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, final ActionHandler handler) {
        Activity activity = getActivity();
        String bookId = entity.getParameter("bookid");
        // Returns -1 when there is no activity or no book id; chapterid and url may be empty.
        if (activity == null || TextUtils.isEmpty(bookId)) {
            return -1;
        }
        BatchBuyUtil.BatchBuyInfo info = new BatchBuyUtil.BatchBuyInfo();
        // The optional url parameter goes in as href.
        info.href = entity.getParameter("url");
        info.bookId = bookId;
        info.chapterId = entity.getParameter("chapterid");
        BatchBuyUtil.startMultiBuy(activity, info, new BatchBuyUtil.BatchBuyListener() {
            @Override
            public void onBuySuccess(BatchBuyUtil.BatchBuyInfo buyInfo, String resultFilePath) {
                hideLoading();
                if (handler != null) {
                    handler.sendEmptyMessage(ActionHandler.RESULT_OK);
                }
            }

            @Override
            public void onBuyFailed(BatchBuyUtil.BatchBuyInfo buyInfo) {
                // A failed purchase only hides the loading view; the handler gets no message.
                hideLoading();
            }
        });
        // 0 means the action was taken; the purchase result comes later through the listener.
        return 0;
    }
}
