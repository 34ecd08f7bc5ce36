/*
 * Public text fields and a link; getTitle returns title only, never _title.
 */
package com.tormelin.beandata.vip;

public class VipRewardTask {
    public String title;
    public String _title;
    public String subTitle;
    public String link;

    public String getTitle() {
        return title;
    }
}
