package com.tormelin.reader.net.response;

/** The update check (1036): updateMethod 1 means no update is offered; others go to Play. */
public class Response_1036 {
    public int updateMethod;
}
