/*
 * One icon and its text, both kept as strings.
 */
package com.tormelin.beandata.vip;

public class IconTextItem {
    public String icon;
    public String text;
}
