package com.fenberen.pay.base;

import com.fenberen.pay.base.data.PayCreateOrderResult;

import java.util.Observable;

/** Hands the result of each order creation to the screens waiting for it. */
public class OrderObservable extends Observable {
    private static final OrderObservable INSTANCE = new OrderObservable();
    private volatile PayCreateOrderResult orderData;

    public static OrderObservable getInstance() {
        return INSTANCE;
    }

    public PayCreateOrderResult getOrderData() {
        return orderData;
    }

    public void notifyOrder(PayCreateOrderResult result) {
        orderData = result;
        setChanged();
        notifyObservers(result);
    }
}
