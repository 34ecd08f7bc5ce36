/*
 * A charge alert whose offered item is a StoreSvipDto membership.
 */
package com.tormelin.beandata.response.charge;

import com.tormelin.beandata.response.StoreSvipDto;

public class ChargeAlertVipData extends ChargeAlertData {
    public StoreSvipDto item;
}
