package com.tormelin.beandata.credit;

public class JiFenTaskItem {
    public long id;
    public String link;
    public boolean hasFinished;
    public boolean hasGetReward;
}
