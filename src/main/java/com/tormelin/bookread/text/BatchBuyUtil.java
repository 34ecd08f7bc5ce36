/*
 * Drives a batch chapter purchase in two network steps, and also offers a separate purchase-status
 * poll. startMultiBuy shows a wait view and hands a MultiBuyCheckTask to NetExecutor. The task
 * calls requestMultiBuyCheck synchronously, then on the UI thread either opens showMultiBuyDialog
 * or reports a failure. Confirming the dialog calls requestMultiBuy, whose asynchronous answer
 * reaches MultiBuyCallback; that callback hides the wait view, refreshes the book state and tells
 * the BatchBuyListener. The activity is held only through WeakReference, so once it is collected
 * the check task and the dialog confirm stop quietly, while the purchase callback still reaches
 * the listener. requestBuyStatus stands apart as a blocking poll that refreshes user and book
 * state once a purchase shows up.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.WorkerThread;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.content.response.MultiBuyCheckResponse;
import com.tormelin.content.response.MultiBuyResponse;
import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.dialog.CommonDialog;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.extend.HttpHelper;
import com.tormelin.net.utils.NetExecutor;

import java.lang.ref.WeakReference;

import request.RequestBuilder;

public class BatchBuyUtil {
    /**
     * 批量购买使用的启动参数
     */
    public static class BatchBuyInfo {
        /**
         * When non-empty, requestMultiBuyCheck parses this as the base URL of the check request
         * instead of building protocol 20004, and typeValue is then not sent.
         */
        public String href;
        public String bookId;
        public String chapterId;
        /**
         * Sent as the typevalue parameter only when href is empty.
         */
        public String typeValue;
        /**
         * 为 true 时请求失败会重试多次
         */
        public boolean multiTry;
        public boolean optionFlag;
        public boolean extraFlag;

        /**
         * Copies only the book and chapter ids; a null argument leaves every field as it was.
         */
        public void fillFrom(BookChapterInfo bookChapterInfo) {
            if (bookChapterInfo == null) return;
            bookId = bookChapterInfo.bookId;
            chapterId = bookChapterInfo.getChapterId();
        }
    }

    /**
     * MultiBuyCallback calls one of these after the purchase request, and MultiBuyCheckTask calls
     * onBuyFailed when the check fails; onBuySuccess always gets null as resultFilePath here.
     */
    public interface BatchBuyListener {
        void onBuySuccess(BatchBuyInfo info, String resultFilePath);

        void onBuyFailed(BatchBuyInfo info);
    }

    /**
     * Blocks the calling thread, because each attempt is a synchronous GET followed by a possible
     * sleep. It returns the last response even when no attempt reached status 10000. It returns at
     * once, without retrying, when the context is invalid or a response is null. On status 10000
     * it refreshes the user info and the book's state, and the check at the top of the loop ends
     * the polling.
     */
    @WorkerThread
    public static BaseData requestBuyStatus(Context context, String bookId, boolean multiTry) {
        BaseData baseData = null;
        boolean isBought = false;
        // up to 5 attempts, 2 seconds apart, when multiTry is set
        int repeatTime = multiTry ? 5 : 1;
        for (int i = 0; i < repeatTime; i++) {
            if (isBought) {
                break;
            }
            RequestBuilder builder = new RequestBuilder();
            builder.addParam("bookid", bookId);
            String url = builder.buildProtocolUrl(40121);
            baseData = HttpHelper.Companion.getClient().newBuilder()
                    .setDataClass(Void.class)
                    .setUrl(url)
                    .setTag(40121)
                    .setSync(true).get();
            if (ActivityUtils.isContextInvalid(context) || baseData == null) {
                return baseData;
            }

            if (10000 == baseData.StatusCode) {
                isBought = true;
                UserManager.getInstance().refreshUserInfo();
                ReadUtilsHolder.refreshBookState(bookId);
            } else if (i < repeatTime - 1) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.logThrowable(e);
                }
            }
        }
        return baseData;
    }

    /**
     * Uses the same retry scheme as requestBuyStatus, but the URL is built once before the loop
     * and reused by every attempt. The loop also stops early when the activity has been collected,
     * which can leave the returned value null.
     */
    @WorkerThread
    public static BaseData<MultiBuyCheckResponse> requestMultiBuyCheck(WeakReference<Activity> contextWeakReference, BatchBuyInfo mInfo) {
        int repeatTime = mInfo.multiTry ? 5 : 1;
        RequestBuilder builder = new RequestBuilder();
        String url;
        // With href set, it is parsed into the builder and only BookId and ChapterId are added;
        // without it, BookId, ChapterId and typevalue go on protocol 20004.
        if (!StringUtil.isEmpty(mInfo.href)) {
            builder.parseUrl(mInfo.href);
            builder.addParam("BookId", mInfo.bookId);
            builder.addParam("ChapterId", mInfo.chapterId);
            url = builder.buildUrl();
        } else {
            builder.addParam("BookId", mInfo.bookId);
            builder.addParam("ChapterId", mInfo.chapterId);
            builder.addParam("typevalue", mInfo.typeValue);
            url = builder.buildProtocolUrl(20004);
        }

        BaseData<MultiBuyCheckResponse> baseData = null;
        boolean isChecked = false;
        for (int i = 0; i < repeatTime; i++) {
            if (isChecked) break;
            if (contextWeakReference.get() == null) break;
            baseData = (BaseData<MultiBuyCheckResponse>) HttpHelper.Companion.getClient().newBuilder()
                    .setDataClass(MultiBuyCheckResponse.class)
                    .setUrl(url)
                    .setTag(20004)
                    .setSync(true).get();

            // A null response counts as a failed attempt and is retried like any status other than
            // 10000.
            if (null != baseData && 10000 == baseData.StatusCode) {
                isChecked = true;
            } else if (i < repeatTime - 1) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.logThrowable(e);
                }
            }
        }

        return baseData;
    }

    /**
     * Does not block: the request goes through HttpHelper's callback path, and MultiBuyCallback
     * hides the wait view again. showWait is skipped when a wait view is already showing. buyUrl
     * is the href of the check message, parsed and rebuilt by RequestBuilder.
     */
    public static void requestMultiBuy(Activity activity, String buyUrl, BatchBuyInfo mInfo, BatchBuyListener listener) {
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (!baseActivity.isWaiting()) baseActivity.showWait();
        }
        RequestBuilder builder = new RequestBuilder();
        builder.parseUrl(buyUrl);
        String url = builder.buildUrl();
        WeakReference<Activity> contextWeakReference = new WeakReference<>(activity);
        HttpHelper.Companion.getClient().newBuilder()
                .setDataClass(MultiBuyResponse.class)
                .setUrl(url)
                .setForcePull(true)
                .setCallback(new MultiBuyCallback(contextWeakReference, mInfo, listener))
                .get();
    }

    /**
     * checkMsg must be non-null, since its message and href are read. No dialog opens when the
     * activity is already invalid. Cancel does nothing, so in that case the listener hears neither
     * success nor failure.
     */
    public static void showMultiBuyDialog(Activity activity, MultiBuyCheckResponse.CheckMsg checkMsg, BatchBuyInfo mInfo, BatchBuyListener listener) {
        if (ActivityUtils.isActivityInvalid(activity)) return;
        CommonDialog commonDialog = new CommonDialog(activity, "", checkMsg.message,
                ResourceUtil.getString(R.string.cancel),
                ResourceUtil.getString(R.string.comfirm), true);
        // The confirm listener keeps only a weak reference; if the activity has been collected by
        // the time of confirm, no purchase is sent.
        WeakReference<Activity> activityWeakReference = new WeakReference(activity);
        commonDialog.setListener(new CommonDialog.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(boolean isSel) {
                Activity activity1 = activityWeakReference.get();
                if (activity1 == null) return;
                requestMultiBuy(activity1, checkMsg.href, mInfo, listener);
            }
        });
        commonDialog.show();
        commonDialog.adjustWindow();
    }

    /**
     * 批量购买入口method
     */
    public static void startMultiBuy(Activity activity, BatchBuyInfo mInfo, BatchBuyListener listener) {
        // Moves the preview cache time forward before buying, so preview files written earlier
        // fail the freshness test in PreviewChapterCache.loadPreviewData and are fetched again.
        PreviewChapterCache.updateCacheTime();
        WeakReference<Activity> contextWeakReference = new WeakReference<>(activity);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWait();
        }

        // The check runs on NetExecutor because requestMultiBuyCheck makes synchronous requests
        // and sleeps between retries.
        NetExecutor.getExecutor().execute(new MultiBuyCheckTask(mInfo, contextWeakReference, listener));
    }

    /**
     * Checks the batch buy (20004) in the background. With a confirmation message the user is
     * asked first; a failed check tells the listener.
     */
    static class MultiBuyCheckTask implements Runnable {
        private final BatchBuyInfo info;
        private final WeakReference<Activity> activityRef;
        private final BatchBuyListener listener;

        MultiBuyCheckTask(BatchBuyInfo info, WeakReference<Activity> activityRef, BatchBuyListener listener) {
            this.info = info;
            this.activityRef = activityRef;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Runs on the executor thread. The activity is read only after the blocking check; if
            // it is gone by then, nothing more runs and the listener is not told.
            final BaseData<MultiBuyCheckResponse> data = requestMultiBuyCheck(activityRef, info);
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The wait view and the dialog are touched on the UI thread, so the result is handed
            // over with runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideWait();
                    }
                    // The dialog opens only for status 10000 with a check message whose href is
                    // non-empty. A null response, another status, a null body or an empty href all
                    // lead to onBuyFailed.
                    MultiBuyCheckResponse.CheckMsg msg = data != null && data.StatusCode == 10000 && data.get() != null
                            ? data.get().item : null;
                    if (msg != null && !StringUtil.isEmpty(msg.href)) {
                        showMultiBuyDialog(activity, msg, info, listener);
                    } else if (listener != null) {
                        listener.onBuyFailed(info);
                    }
                }
            });
        }
    }

    /** The answer of the batch buy: on success the book state is refreshed and the listener told. */
    static class MultiBuyCallback extends com.tormelin.extend.HttpCallback<BaseData<MultiBuyResponse>> {
        private final WeakReference<Activity> activityRef;
        private final BatchBuyInfo info;
        private final BatchBuyListener listener;

        MultiBuyCallback(WeakReference<Activity> activityRef, BatchBuyInfo info, BatchBuyListener listener) {
            this.activityRef = activityRef;
            this.info = info;
            this.listener = listener;
        }

        /**
         * The wait view is hidden only while the activity is still a live BaseActivity, but the
         * listener is told even when the activity is gone.
         */
        @Override
        public void onPulled(BaseData<MultiBuyResponse> data) {
            Activity activity = activityRef.get();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideWait();
            }
            // Only status 10000 refreshes the book state and reports success; a null response or
            // any other status reports a failure.
            if (data != null && data.StatusCode == 10000) {
                ReadUtilsHolder.refreshBookState(info.bookId);
                if (listener != null) {
                    listener.onBuySuccess(info, null);
                }
            } else if (listener != null) {
                listener.onBuyFailed(info);
            }
        }

        /**
         * Request errors are reported as plain failures; errorCode and the throwable are not
         * passed on.
         */
        @Override
        public void onError(int errorCode, Throwable t) {
            Activity activity = activityRef.get();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideWait();
            }
            if (listener != null) {
                listener.onBuyFailed(info);
            }
        }
    }
}
