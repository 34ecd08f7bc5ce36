/*
 * Builds requests for gift result 400102, with the book id and gift id as parameters. sendGift
 * goes through a caller-supplied HttpHelper and reports through a VerifyCallback on completion.
 * fetchGiftResult uses the shared client, runs synchronously and returns the parsed BaseData
 * directly, which is how GiftResultPollTask calls it from its worker thread.
 */
package com.tormelin.reader.gift;

import androidx.annotation.Nullable;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.gift.Response400102;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.viewmodel.VerifyCallback;

import reader.changdu.com.reader.R;
import request.RequestBuilder;

public class GiftSendRequest {

    public static void sendGift(final long giftId, final String bookId, final HttpHelper client, final VerifyCallback callback) {
        if (client == null) {
            // Without a client nothing is sent and the callback is never invoked.
            return;
        }
        RequestBuilder builder = new RequestBuilder();
        builder.put("bookid", bookId);
        builder.put("giftId", giftId);
        String url = builder.build(400102);
        client.newBuilder()
                .setDataClass(Response400102.class)
                .setUrl(url)
                .setTag(400102)
                .setForcePull(true)
                .setCallback(new HttpCallback<BaseData<Response400102>>() {

                    @Override
                    public void onPulled(@Nullable BaseData<Response400102> ndData) {
                        // onSuccess runs only for status 10000. Any other status goes to onError,
                        // and the server Description is toasted.
                        if (ndData.StatusCode == 10000) {
                            if (callback != null) {
                                callback.onSuccess(ndData.get());
                            }
                        } else if (callback != null) {
                            callback.onError(ndData.Description);
                        }
                        // Runs after the callback whichever branch was taken, so the server's
                        // Description is shown for successes as well.
                        ToastUtil.show(ndData.Description);
                    }

                    @Override
                    public void onError(int e, @Nullable Throwable th) {
                        ToastUtil.show(ResourceUtil.getString(R.string.base_network_error_tip));
                        if (callback != null) {
                            // A network failure passes an empty message, so callers can't tell it
                            // apart from a server reply by text.
                            callback.onError("");
                        }
                    }
                }).get();
    }

    public static BaseData<Response400102> fetchGiftResult(final long giftId, final String bookId) {
        RequestBuilder builder = new RequestBuilder();
        builder.put("bookid", bookId);
        builder.put("giftId", giftId);
        String url = builder.build(400102);
        // Returns whatever get() produced, cast to a raw BaseData; callers must check for null and
        // for the status code themselves.
        return (BaseData) HttpHelper.Companion.getClient().newBuilder()
                .setDataClass(Response400102.class)
                .setUrl(url)
                .setTag(400102)
                .setSync(true)
                .get();
    }
}
