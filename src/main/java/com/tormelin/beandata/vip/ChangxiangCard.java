package com.tormelin.beandata.vip;

/**
 * One card of the membership pager: the user info it shows and whether it is the VIP (0) or the
 * SVIP (1) card.
 */
public class ChangxiangCard {
    public int viewType;
    public UserInfo1 userInfo1;
}
