package com.tormelin.reader.viewmodel;

/** The outcome of an account or book request that returns no data. */
public interface BindCallback {
    void onSuccess();

    void onError(String message);
}
