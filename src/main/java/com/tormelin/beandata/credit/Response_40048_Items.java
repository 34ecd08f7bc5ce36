/*
 * One lottery item: its id and an image source.
 */
package com.tormelin.beandata.credit;

public class Response_40048_Items {
    public long lotteryId;
    public String imgSrc;
}
