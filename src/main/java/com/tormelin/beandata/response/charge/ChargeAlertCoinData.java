/*
 * A charge alert whose offered item is a ChargeItem_3707 coin pack.
 */
package com.tormelin.beandata.response.charge;

import com.tormelin.beandata.response.ChargeItem_3707;

public class ChargeAlertCoinData extends ChargeAlertData {
    public ChargeItem_3707 item;
}
