package com.fenberen.pay.google.billing;

/** Told when the order repair of a purchase is done. */
public interface ProcessInterface {
    void complete();
}
