/*
 * Holds a last-order timestamp and a list of order items, with no logic.
 */
package com.tormelin.beandata;

import java.util.List;

public class Response_40062 {
    public long lastSendOrderTime;
    public List<Response_40062_OrderItem> items;
}
