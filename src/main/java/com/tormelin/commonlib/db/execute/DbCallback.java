package com.tormelin.commonlib.db.execute;

/** Receives the result of a database call on the main thread. */
public abstract class DbCallback<T> {
    public abstract void onComplete(T data);
}
