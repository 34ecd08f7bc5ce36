/*
 * Wraps one word watermark, which stays null unless set.
 */
package com.tormelin.content.response;

public class WaterMark {
    public WordWaterMark wordWaterMark;
}
