/*
 * Holds the AutoBuyItem entries of a 20006 response, possibly null when absent.
 */
package com.tormelin.beandata.pay;

import java.util.List;

public class Response_20006 {
    public List<AutoBuyItem> items;
}
