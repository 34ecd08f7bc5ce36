package com.tormelin.beandata.response;

import java.io.Serializable;

/**
 * A membership offer as sold through another pay channel (code).
 */
public class SvipChargeInfoDto implements Serializable {
    public int code;
    public String itemId;
    public String btnText;
    public String subTitle;
    public boolean subTitleIsPrice;
    public String originalTitle;
    public float priceFloat;
    public int chargeType;
    public String toPayInfo;
}
