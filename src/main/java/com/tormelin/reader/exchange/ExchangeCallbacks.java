package com.tormelin.reader.exchange;

/** Listeners of a points exchange. */
public final class ExchangeCallbacks {
    private ExchangeCallbacks() {
    }

    public interface OnResultListener {
        /**
         * @param success   whether the item was exchanged
         * @param spent     whether points were taken, so the balance shown is out of date
         * @param message   the server's message
         */
        void onResult(boolean success, boolean spent, String message);
    }
}
