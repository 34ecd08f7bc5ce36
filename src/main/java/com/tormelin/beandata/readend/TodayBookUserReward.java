/*
 * One reader's reward entry: nickname, head image and amount rewarded.
 */
package com.tormelin.beandata.readend;

public class TodayBookUserReward {
    public String nick;
    public String headImg;
    public int rewardAmount;
}
