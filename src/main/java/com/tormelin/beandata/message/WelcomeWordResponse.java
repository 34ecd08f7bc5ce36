/*
 * Welcome texts and a service flag, plus ts as a String and ts2 as a long.
 */
package com.tormelin.beandata.message;

public class WelcomeWordResponse {
    public boolean isOnCustomerService;
    public String word;
    public String customerServiceWord;
    public String ts;
    public long ts2;
}
