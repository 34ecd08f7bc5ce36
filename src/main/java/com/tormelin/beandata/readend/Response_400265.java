/*
 * Holds the show and buy-now flags with the tag charge info they go with.
 */
package com.tormelin.beandata.readend;

import com.tormelin.beandata.TagChargeInfoDto;

public class Response_400265 {
    public boolean isShow;
    public boolean hasBuyNow;
    public TagChargeInfoDto tagChargeInfo;
}
