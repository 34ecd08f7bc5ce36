package com.tencent.matrix.trace.listeners;

/** Stand-in for Tencent Matrix (com.tencent.matrix:matrix-trace-canary, the customised build the app used; not served): told when the main looper starts and ends each message. */
public interface ILooperListener {
    void onDispatchBegin(String msg, long wallStart);

    void onDispatchEnd(String msg, long wallStart);

    boolean isValid();
}
