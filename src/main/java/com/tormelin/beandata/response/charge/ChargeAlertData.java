package com.tormelin.beandata.response.charge;

import com.tormelin.beandata.response.ThirdPayInfo;
import java.util.ArrayList;

/**
 * An offer popped up to a reader who runs short of coins.
 */
public class ChargeAlertData {
    public String title;
    public String paySource;
    public String trackPosition;
    public boolean thirdNewStyle;
    public String thirdSensorsData;
    public ArrayList<ThirdPayInfo> payInfoList;
}
