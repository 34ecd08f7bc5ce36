/*
 * Wraps a possibly null Retrofit call as a RequestCall and forwards cancel and the status checks
 * to it; with no call, cancel does nothing and both checks return false.
 */
package com.tormelin.net.retrofit;

import app.net.response.RequestCall;

import retrofit2.Call;

import androidx.annotation.Nullable;

public class CancelableCall<T> implements RequestCall {

    @Nullable
    private final Call<T> call;

    public CancelableCall(@Nullable Call<T> call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return call != null && call.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return call != null && call.isExecuted();
    }
}
