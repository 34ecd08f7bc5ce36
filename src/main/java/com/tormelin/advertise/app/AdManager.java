package com.tormelin.advertise.app;

/** The ad slot a reader screen keeps: its cold-start ad listener. */
public class AdManager {
    public interface AdSlot extends AdAppHelper.AdHolder {
    }
}
