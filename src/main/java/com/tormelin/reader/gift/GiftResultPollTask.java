/*
 * Polls the server for a sent gift's result from a background thread and reports it to
 * GiftSendActivity. Creating the task shows a waiting toast and fixes a one-minute deadline;
 * doInBackground then sleeps five seconds before each fetch until a valid response arrives or time
 * runs out. onPostExecute toasts success or failure and passes the result, or null on timeout, to
 * the activity if it still exists.
 */
package com.tormelin.reader.gift;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.gift.Response400102;
import com.tormelin.beandata.gift.ResponseGift400101;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.reader.activity.GiftSendActivity;

import java.lang.ref.WeakReference;

import reader.changdu.com.reader.R;

public class GiftResultPollTask extends AsyncTask<Void, Void, Response400102> {

    private WeakReference<GiftSendActivity> activityRef;

    private ResponseGift400101 gift;

    private String bookId;

    private long deadline;//超时时间（毫秒）

    long startTime = System.currentTimeMillis();

    public GiftResultPollTask(GiftSendActivity context, ResponseGift400101 gift, String bookId) {
        // Held weakly so a task still polling does not keep a closed activity in memory.
        activityRef = new WeakReference<>(context);
        this.gift = gift;
        this.bookId = bookId;
        // elapsedRealtime is monotonic, so changing the wall clock neither shortens nor stretches
        // the 60000 ms window.
        deadline = SystemClock.elapsedRealtime() + 1 * 60000;
        ToastUtil.showLong(R.string.gift_result_wait_start);
    }

    @Override
    protected Response400102 doInBackground(Void... voids) {
        // The deadline is checked before sleeping, so if fetches were instant there would be at
        // most twelve of them, at 5, 10 … 60 seconds.
        while (SystemClock.elapsedRealtime() < deadline) {
            try {
                // An interrupted sleep is logged and the fetch still happens on that pass.
                Thread.sleep(5000);
            } catch (Throwable e) {
                LogUtils.logError(e);
            }

            BaseData<Response400102> response = GiftSendRequest.fetchGiftResult(gift.giftId, bookId);
            // A null response, a status other than 10000 or an empty body counts as not ready yet,
            // and polling continues.
            if (response != null && response.StatusCode == 10000 && response.get() != null) {
                return response.get();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Response400102 result) {
        System.currentTimeMillis();

        if (result == null) {
            // The toast is shown even when the activity is gone.
            ToastUtil.show(ResourceUtil.getString(R.string.gift_send_failed));
        } else {
            ToastUtil.show(ResourceUtil.getString(R.string.gift_send_success));
        }

        GiftSendActivity activity = activityRef.get();
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        activity.onGiftSent(result);
    }
}
