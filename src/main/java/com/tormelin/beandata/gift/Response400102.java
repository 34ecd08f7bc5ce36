/*
 * Gift result texts: gift icon and effect, author image and nick, thanks remark and fan value.
 */
package com.tormelin.beandata.gift;

public class Response400102 {
    public String giftIcon;
    public String giftEffect;
    public String authorImg;
    public String authorNick;
    public String authorThankRemark;
    public String fanValueStr;
}
