package com.tormelin.beandata.base;

/**
 * Data that tells how long it may stay cached, in seconds.
 */
public class CacheTimeData {
    public int nextUpdateTimeSpan;
}
