/*
 * Shelf ad placement: positionIndex, everyNum, maxNum, an ad position id, isShowDelAd with
 * delAdUrl, and the ad units to load.
 */
package com.tormelin.beandata.shelf;

import com.tormelin.beandata.response.Response_20002_AdUnitItem;
import java.util.List;

public class ShelfAdInfo {
    public int positionIndex;
    public int everyNum;
    public int maxNum;
    public int shelfAdInfoAdPositionId;
    public boolean isShowDelAd;
    public String delAdUrl;
    public List<Response_20002_AdUnitItem> admobAdList;
}
