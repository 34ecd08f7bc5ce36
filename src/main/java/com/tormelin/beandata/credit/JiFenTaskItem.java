/*
 * One task: id, link, title, reward text and two flags, one for finishing and one for getting the
 * reward.
 */
package com.tormelin.beandata.credit;

public class JiFenTaskItem {
    public long id;
    public String link;
    public boolean hasFinished;
    public boolean hasGetReward;
    public String title;
    /** The reward text, e.g. "+10". */
    public String reward;
}
