/*
 * A seal's text and icon, returned by getSealData of AbsMoneyPrice.
 */
package com.tormelin.beandata.response;

import java.io.Serializable;

public class ThirdSealVo implements Serializable {
    public String thirdSealText;
    public String thirdSealIcon;
}
