/*
 * One gift record: a nick, the gift title and the gift icon.
 */
package com.tormelin.beandata.gift;

public class ResponseRecord400101 {
    public String nick;
    public String giftTitle;
    public String giftIcon;
}
