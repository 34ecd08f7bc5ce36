/*
 * The isSign flag with a message from the reply.
 */
package com.tormelin.beandata.sign;

public class Response_6001 {
    public boolean isSign;
    public String msg;
}
