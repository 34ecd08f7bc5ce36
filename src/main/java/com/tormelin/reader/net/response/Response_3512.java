package com.tormelin.reader.net.response;

/** The result of a lottery draw (3512): the prize won and the links of the result layout. */
public class Response_3512 {
    /** The lotteryId of the prize won. */
    public long id;
    public String rewardString;
    public String awardLogLink;
    public String gotoLink;
}
