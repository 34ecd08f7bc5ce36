package com.fenberen.pay.base;

/** The outcome of committing a purchase to the pay server. */
public interface IPayCallback {
    void success();

    void failed(int errorCode, String errorReason);

    void cancel();
}
