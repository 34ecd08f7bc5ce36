package com.tormelin.beandata.response.active;

/**
 * An offer that may carry a limited-time activity.
 */
public interface IActive2 {
    ActiveData getActiveData();

    /** The activity's kind; 4 means it has no time limit. */
    default int getLimitTimeType() {
        ActiveData data = getActiveData();
        return data == null ? 0 : data.getLimitTimeType();
    }

    default int getChargeType() {
        return 0;
    }
}
