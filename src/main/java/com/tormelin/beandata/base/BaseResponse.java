package com.tormelin.beandata.base;

/**
 * Binary response with a status code and message, filled by {@link #parseData(byte[])}.
 */
public abstract class BaseResponse {
    public int resultState;
    public String errMsg;

    /** Fills the fields from the raw response body. */
    public abstract void parseData(byte[] data) throws Exception;
}
