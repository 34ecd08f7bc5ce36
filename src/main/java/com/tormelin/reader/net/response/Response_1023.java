package com.tormelin.reader.net.response;

/** Real-name status of the account (1023). */
public class Response_1023 {
    public boolean hasRealName;
}
