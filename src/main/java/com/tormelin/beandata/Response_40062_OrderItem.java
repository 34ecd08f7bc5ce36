/*
 * One order item holding a single float count in itemcount.
 */
package com.tormelin.beandata;

public class Response_40062_OrderItem {
    public float itemcount;
}
