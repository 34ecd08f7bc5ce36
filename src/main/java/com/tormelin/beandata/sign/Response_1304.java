/*
 * The push time, whether sign push is open, and its SignPushInfo.
 */
package com.tormelin.beandata.sign;

public class Response_1304 {
    public String pushTime;
    public boolean signPushIsOpen;
    public SignPushInfo signPushInfo;
}
