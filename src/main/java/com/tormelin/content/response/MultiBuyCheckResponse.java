/*
 * Holds one checked item with its message text and address.
 */
package com.tormelin.content.response;

public class MultiBuyCheckResponse {
    public CheckMsg item;

    public static class CheckMsg {
        public String message;
        public String href;
    }
}
