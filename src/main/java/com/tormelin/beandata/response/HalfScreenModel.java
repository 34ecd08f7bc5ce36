package com.tormelin.beandata.response;

/**
 * Data of the half-screen buy panel: the 20018 reply and the panel style (2 shows the batch grid).
 */
public class HalfScreenModel {
    public int style;
    public Action_20018_Response data;
}
