/*
 * Wraps one DayTaskContentInfo under dayTaskContent.
 */
package com.tormelin.beandata.newwelfare;

public class Response_3903 {
    public DayTaskContentInfo dayTaskContent;
}
