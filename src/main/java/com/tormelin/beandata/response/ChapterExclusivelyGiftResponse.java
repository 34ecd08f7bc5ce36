/*
 * Whether a chapter-exclusive gift is used, with its count and texts.
 */
package com.tormelin.beandata.response;

public class ChapterExclusivelyGiftResponse {
    public boolean useExclusivelyGift;
    public int exclusivelyGiftNum;
    public String exclusivelyGiftStr;
    public String description;
}
