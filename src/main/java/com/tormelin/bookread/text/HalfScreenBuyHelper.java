package com.tormelin.bookread.text;

import android.app.Activity;

import com.tormelin.bookread.text.readfile.BookChapterInfo;

/**
 * Buys the chapters of a half-screen offer through the batch buy (40121 check, then 20004) and
 * reports the first chapter's file.
 */
public class HalfScreenBuyHelper {

    /** What to buy: the batch buy data plus where the offer came from. */
    public static class BuyInfo extends BatchBuyUtil.BatchBuyInfo {
        public String buyFrom;
        public String extraData;
        /** Whether a failure is shown to the user. */
        public boolean notifyOnFail;

        public void setChapter(BookChapterInfo info) {
            fillFrom(info);
        }
    }

    public interface BuyListener {
        void onSuccess(BuyInfo paidInfo, String firstChapterFilePath);

        void onFailed(BuyInfo paidInfo);
    }

    public static void show(Activity activity, final BuyInfo buyInfo, final BuyListener listener) {
        HalfScreenState.reset();
        BatchBuyUtil.startMultiBuy(activity, buyInfo, new BatchBuyUtil.BatchBuyListener() {
            @Override
            public void onBuySuccess(BatchBuyUtil.BatchBuyInfo info, String resultFilePath) {
                if (listener != null) {
                    listener.onSuccess(buyInfo, resultFilePath);
                }
            }

            @Override
            public void onBuyFailed(BatchBuyUtil.BatchBuyInfo info) {
                if (listener != null) {
                    listener.onFailed(buyInfo);
                }
            }
        });
    }
}
