/*
 * Holds a chapter type, the count everyNum, a position id, an offer and ad units.
 */
package com.tormelin.content.response;

import com.tormelin.beandata.response.Response_20002_AdUnitItem;
import java.util.List;

public class ReadPageInsertAdInfo {
    public int chapterType;
    public int everyNum;
    public int readPageInsertAdPositionId;
    public DelAdInfo readPageInsertDelAd;
    public List<Response_20002_AdUnitItem> admobAdDList;
}
