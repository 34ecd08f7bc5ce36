package com.tormelin.beandata;

import com.tormelin.beandata.readend.Response_3721;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import java.util.ArrayList;

/**
 * The charge offer shown at a chapter's end.
 */
public class TagChargeInfoDto {
    public String title;
    public String paySource;
    public boolean thirdNewStyle;
    public String thirdSensorsData;
    public long utcDateTimeStamp;
    public ChargeItem_3707 chargeItem;
    public CardInfo cardInfo;
    public StoreSvipDto vipItem;
    public StoreSvipDto svipItem;
    public ArrayList<ThirdPayInfo> payInfoList;

    /** Takes over the items a refresh returned; items it left out stay as they were. */
    public void updateRefreshData(Response_3721 response) {
        if (response == null) {
            return;
        }
        if (response.chargeItem != null) {
            chargeItem = response.chargeItem;
        }
        if (response.cardInfo != null) {
            cardInfo = response.cardInfo;
        }
        if (response.svipItem != null) {
            svipItem = response.svipItem;
        }
    }
}
