package com.fenberen.pay.base;

/** Told whether the pay configuration (channels and key) could be loaded. */
public interface IDynamicListener {
    void onSuccess();

    void onFail();
}
