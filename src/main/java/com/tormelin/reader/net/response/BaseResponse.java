package com.tormelin.reader.net.response;

/** The status of an answer that carries no data of its own. */
public class BaseResponse {
    public int StatusCode;
    public String Description;
}
