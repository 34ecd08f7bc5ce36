/*
 * One task: id, value needed, getJiFen, and finished and reward-taken flags.
 */
package com.tormelin.beandata.response;

public class Video3TaskDetail {
    public long id;
    public int needValue;
    public int getJiFen;
    public boolean hasFinished;
    public boolean hasGetReward;
}
