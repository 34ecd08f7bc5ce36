package com.tormelin.advertise.app;

/** Frees the ad holders of a screen when it closes. */
public class AdRequestCenter {
    public static class AdHolderPool {
        public static void release(ColdStartAdManager.Listener holder) {
            ColdStartAdManager.INSTANCE.removeListener(holder);
        }
    }
}
