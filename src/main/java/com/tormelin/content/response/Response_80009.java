/*
 * Holds counts, on/off flags and several link addresses, each a plain public field.
 */
package com.tormelin.content.response;

public class Response_80009 {
    public int newCommentCount;
    public boolean HasRobotVoice;
    public int addToShelfNum;
    public String closeLink;
    public String disCount;
    public boolean hasBatchDown;
    public boolean hasScreenReward;
    public String inviteFriendsCodeLink;
    public String jiFenLink;
    public String rewardUrl;
}
