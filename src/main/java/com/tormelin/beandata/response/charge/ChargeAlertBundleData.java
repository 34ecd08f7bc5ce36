/*
 * A charge alert whose offered item is a CardInfo.
 */
package com.tormelin.beandata.response.charge;

import com.tormelin.beandata.CardInfo;

public class ChargeAlertBundleData extends ChargeAlertData {
    public CardInfo item;
}
