/*
 * Tells whether rewards can be claimed, plus a reward text.
 */
package com.tormelin.beandata;

public class Response_50058 {
    public boolean canGetRewards;
    public String rewardString;
}
