package com.tormelin.beandata.base;

/**
 * A response read from the binary protocol; resultState holds the server's status code.
 */
public abstract class BaseNdData {
    public int resultState;
    public String errMsg;

    /** Fills the fields from the raw response body. */
    public abstract void parseData(byte[] data) throws Exception;
}
