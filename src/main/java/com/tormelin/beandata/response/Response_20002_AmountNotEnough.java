package com.tormelin.beandata.response;

/**
 * What the reader is shown when the balance does not cover a chapter.
 */
public class Response_20002_AmountNotEnough {
    public String fewLines;
    public String separator;
    public Response_20002_NewShopScreen newShopScreen;
}
