/*
 * Plain holder of two integer codes, Type and linkType, with no logic.
 */
package com.tormelin.beandata;

public class Response_1202 {
    public int Type;
    public int linkType;
}
