/*
 * Sends a pay-confirm request to the backend, adding the recharge's customData when there is one.
 * It runs the request synchronously and returns the parsed answer only when the status is the
 * success code.
 */
package com.fenberen.pay.base;

import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.Response200185;
import com.tormelin.welfare.data.BaseData;

import request.RequestBuilder;

public class PayHelper {
    private static final int ACTION_PAY_CONFIRM = 200185;

    /**
     * Asks the backend (blocking, off the main thread) whether the paid recharge unlocked the
     * chapter. Null when there is no answer.
     */
    public static Response200185 requestPayConfirm(GoogleRechargeObservable.GoogleResult result) {
        try {
            RequestBuilder builder = new RequestBuilder();
            if (result != null && result.customData != null) {
                builder.addParam("customData", result.customData);
            }
            String url = builder.buildUrl(ACTION_PAY_CONFIRM);
            BaseData<Response200185> data = HttpHelper.Companion.getClient().newBuilder()
                    .responseType(Response200185.class).url(url).protocolId(ACTION_PAY_CONFIRM).execute();
            // A missing answer, a non-success status and any thrown error all give null, so
            // callers cannot tell these cases apart.
            return data != null && data.StatusCode == BaseData.SUCCESS_CODE ? data.get() : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
