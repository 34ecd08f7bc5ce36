/*
 * Announces a paid recharge through one shared Observable. notifyGoogleRechargeSuccess stores a
 * GoogleResult and tells the registered observers. It then hands the same result to at most one
 * temporary observer, which is cleared before it is called, so each temporary observer gets a
 * single result.
 */
package com.fenberen.pay.base;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells the screens that a recharge was paid. A temporary observer (a dialog waiting for one
 * result) is told once and then dropped.
 */
public class GoogleRechargeObservable extends Observable {
    private static final GoogleRechargeObservable INSTANCE = new GoogleRechargeObservable();
    private Observer tempObserver;
    /**
     * Keeps the last result for callers that read it later; nothing in this class clears it.
     */
    private GoogleResult googleRechargeResult;

    /** The last paid recharge. */
    public static class GoogleResult {
        public final boolean success;
        public final String customData;
        public final long time;

        public GoogleResult(boolean success, String customData) {
            this.success = success;
            this.customData = customData;
            this.time = System.currentTimeMillis();
        }
    }

    public static GoogleRechargeObservable getInstance() {
        return INSTANCE;
    }

    public synchronized void setTempObserver(Observer observer) {
        tempObserver = observer;
    }

    public GoogleResult getGoogleRechargeResult() {
        return googleRechargeResult;
    }

    public boolean hasListener() {
        return countObservers() > 0 || tempObserver != null;
    }

    public void notifyGoogleRechargeSuccess() {
        notifyGoogleRechargeSuccess(null);
    }

    public void notifyGoogleRechargeSuccess(String customData) {
        googleRechargeResult = new GoogleResult(true, customData);
        Observer temp;
        // The temporary observer is taken and cleared under the lock, so two concurrent
        // notifications cannot both hand it a result.
        synchronized (this) {
            temp = tempObserver;
            tempObserver = null;
        }
        // Without setChanged, Observable.notifyObservers sends nothing.
        setChanged();
        notifyObservers(googleRechargeResult);
        if (temp != null) {
            temp.update(this, googleRechargeResult);
        }
    }
}
