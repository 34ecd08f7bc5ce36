/*
 * One entry of pandaMulityWMLInfoList in the 20018 reply, with name, value, coin and origin_Coin
 * amounts, discount, default flag and links.
 */
package com.tormelin.beandata.response;

public class MulityWMLInfo {
    public String autoID;
    public String name;
    public String value;
    public int coin;
    public int origin_Coin;
    public String discount;
    public boolean isDefault;
    public String href;
    public String chargeUrl;
    public String trackPosition;
}
