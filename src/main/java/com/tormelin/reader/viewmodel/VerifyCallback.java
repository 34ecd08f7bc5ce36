package com.tormelin.reader.viewmodel;

/** The outcome of a request that returns data of type T. */
public interface VerifyCallback<T> {
    void onSuccess(T data);

    void onError(String message);
}
