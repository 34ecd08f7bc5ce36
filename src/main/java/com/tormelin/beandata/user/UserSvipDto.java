/*
 * Public text fields of the SVIP block: three titles, date and expiry strings, rule text, action
 * and URL.
 */
package com.tormelin.beandata.user;

public class UserSvipDto {
    public String title;
    public String leftTitle;
    public String rightTitle;
    public String dateTimeStr;
    public String expireTime;
    public String ruleText;
    public String ndAction;
    public String url;
}
