/*
 * Holds a popup's texts, button text and action, a time in seconds and extra data.
 */
package com.tormelin.content.response;

public class HalfScreenExtraAdPopVo {
    public int popType;
    public int browsingSeconds;
    public String title;
    public String subTitle;
    public String content;
    public String btnText;
    public String btnNdaction;
    public String tip;
    public String extraParam;
    public String sensorsData;
}
