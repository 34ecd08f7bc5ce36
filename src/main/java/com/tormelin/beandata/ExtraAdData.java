/*
 * Holds one optional extra ad: a flag, two remark texts and a link.
 */
package com.tormelin.beandata;

public class ExtraAdData {
    public boolean hasExtraAd;
    public String extraAdRemark;
    public String extraAdBlackRemark;
    public String extraAdLink;
}
