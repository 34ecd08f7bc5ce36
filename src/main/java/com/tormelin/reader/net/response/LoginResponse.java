package com.tormelin.reader.net.response;

/** The answer of a third-party sign-in: the session id of the signed-in account. */
public class LoginResponse {
    public String sID;
}
