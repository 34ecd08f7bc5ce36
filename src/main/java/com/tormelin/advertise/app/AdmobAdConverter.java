/*
 * Turns backend ad units into AdvertiseManager.AdUnitInfo records, converting one unit at a time
 * so each result can be paired with the TopOn scene id of its own unit.
 */
package com.tormelin.advertise.app;

import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.AdvertiseManager;
import com.tormelin.beandata.response.Response_20002_AdUnitItem;

import java.util.ArrayList;
import java.util.List;

public class AdmobAdConverter {
    /** The shelf's ad units as unit infos (units of unknown type are left out). */
    public static List<AdvertiseManager.AdUnitInfo> toAdUnits(List<Response_20002_AdUnitItem> units) {
        List<AdvertiseManager.AdUnitInfo> list = new ArrayList<>();
        if (units == null) {
            return list;
        }
        for (int i = 0; i < units.size(); i++) {
            // Converting a one-element sublist ties the item at index 0 to units.get(i), which
            // supplies the scene id below.
            AdvertiseHelper2.AdItem item = AdConverter.convert(units.subList(i, i + 1)).get(0);
            // Units whose item has no sdkType are skipped, so the result can be shorter than the
            // input.
            if (item.sdkType == null) {
                continue;
            }
            AdvertiseManager.AdUnitInfo info = new AdvertiseManager.AdUnitInfo();
            info.sdkType = item.sdkType;
            info.adType = item.adType;
            info.unitId = item.adUnitId;
            info.sceneId = units.get(i).toponsceneid;
            list.add(info);
        }
        return list;
    }
}
