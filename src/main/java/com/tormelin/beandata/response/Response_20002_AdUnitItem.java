package com.tormelin.beandata.response;

/**
 * One ad unit the server offers for a placement.
 */
public class Response_20002_AdUnitItem {
    public int adType;
    public String unitId;
    public String toponsceneid;
}
