package com.tormelin.reader.viewmodel;

/** The outcome of a request that returns no data: success, or the message to show. */
public interface ResultCallback extends BindCallback {
}
