package com.tormelin.beandata.response.active;

/**
 * Something with a limited-time offer running.
 */
public interface IActive {
    /** Seconds until the offer ends. */
    long getActLeftTime();
}
