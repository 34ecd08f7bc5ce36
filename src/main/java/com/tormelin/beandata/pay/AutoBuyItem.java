/*
 * One auto-buy entry, holding only a book name.
 */
package com.tormelin.beandata.pay;

public class AutoBuyItem {
    public String bookName;
}
