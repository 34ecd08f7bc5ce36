/*
 * One option of a buy-now pop-up: button text, chapters, link, default flag.
 */
package com.tormelin.netprotocol.data;

public class BuyNowPopListVo {
    public String btnName;
    public String extraTitle;
    public String nowChapter;
    public String originalChapter;
    public String href;
    public boolean isDefault;
}
