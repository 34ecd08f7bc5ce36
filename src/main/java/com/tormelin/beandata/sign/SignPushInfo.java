/*
 * Public fields of one sign push entry: an id and template, a title and subtitle with their colors
 * as text, two images and a link.
 */
package com.tormelin.beandata.sign;

public class SignPushInfo {
    public long id;
    public int template;
    public String title;
    public String titleColor;
    public String subTitle;
    public String subTitleColor;
    public String rightImg;
    public String backgroundImg;
    public String link;
}
