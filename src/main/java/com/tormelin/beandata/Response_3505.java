/*
 * Wraps a single ExtraAdData under extraAd, which stays null until set.
 */
package com.tormelin.beandata;

public class Response_3505 {
    public ExtraAdData extraAd;
}
