/*
 * Plain data holder with a success flag and an unlock title.
 */
package com.tormelin.netprotocol;

public class Response200185 {
    public boolean isSuc;
    public String unlockTitle;
}
