/*
 * Pairs a membership offer with the pay channels the reader can pick to buy it.
 */
package com.tormelin.beandata.readend;

import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import java.util.ArrayList;

public class ReturnRecommend400265 {
    public StoreSvipDto svipItem;
    public ArrayList<ThirdPayInfo> payInfoList;
}
