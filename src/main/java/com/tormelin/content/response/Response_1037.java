package com.tormelin.content.response;

public class Response_1037 {
    public int rewardType;
    /** Ids of the chapters unlocked, comma separated. */
    public String rewardChapterIds;
    public HalfScreenExtraAdPopVo extraAdPop;
}
