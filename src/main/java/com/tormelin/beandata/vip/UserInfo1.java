/*
 * A button title, an expiry string, a show-button flag and a ndaction string, as public fields.
 */
package com.tormelin.beandata.vip;

public class UserInfo1 {
    public String btnTitle;
    public String expireTimeStr;
    public boolean isShowVipBtn;
    public String showVipNdaction;
}
