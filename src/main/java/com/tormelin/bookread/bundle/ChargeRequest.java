/*
 * Builds a request with code 3721 carrying a cost key and a type, sends it through the shared HTTP
 * client with caching on, and hands the parsed Response_3721 to a caller's callback. requestCharge
 * is the plain entry point and always delegates with no extra flag. Before the callback runs,
 * updateLocal is called on whichever of the charge, svip and card items the response contains. A
 * null payload or a request error ends the flow without calling the callback.
 */
package com.tormelin.bookread.bundle;

import androidx.annotation.Nullable;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.readend.Response_3721;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;

import request.RequestBuilder;

public class ChargeRequest {
    public static void requestCharge(
            String costKey,
            int type,
            DataCallback callback
    ) {
        // Passing 0 keeps the hasExtStr parameter out of the URL.
        requestChargeWithExtra(
                costKey,
                type,
                0,
                callback
        );
    }

    public static void requestChargeWithExtra(
            String costKey,
            int type,
            int hasExtra,
            DataCallback callback
    ) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("costKey", costKey);
        builder.addParam("type", type);
        // Only a positive value adds hasExtStr; zero or a negative value sends the request without
        // it.
        if (hasExtra > 0) {
            builder.addParam("hasExtStr", hasExtra);
        }
        String url = builder.buildUrl(3721);

        HttpHelper.Companion
                .getClient()
                .newBuilder()
                .responseClass(Response_3721.class)
                .url(url)
                .requestCode(3721)
                .cacheable(true)
                .callback(new HttpCallback<BaseData<Response_3721>>() {

                    @Override
                    public void onPulled(BaseData<Response_3721> ndData) {
                        Response_3721 data = ndData.get();

                        // An empty payload returns here, so the caller's callback is not called
                        // for it.
                        if (data == null) {
                            return;
                        }

                        // Each present item gets updateLocal before the callback fires, so the
                        // caller sees the data after these calls.
                        if (data.chargeItem != null) {
                            data.chargeItem.updateLocal();
                        }

                        if (data.svipItem != null) {
                            data.svipItem.updateLocal();
                        }

                        if (data.cardInfo != null) {
                            data.cardInfo.updateLocal();
                        }

                        if (callback != null) {
                            // The requested type is passed back unchanged, letting one callback
                            // tell apart answers to requests of different types.
                            callback.onDataLoaded(data, type);
                        }
                    }

                    // Errors are dropped here; the callback is not invoked on failure.
                    @Override
                    public void onError(int code, @Nullable Throwable throwable) {
                    }
                })
                .request();
    }

    public interface DataCallback {
        void onDataLoaded(Response_3721 data, int type);
    }
}
