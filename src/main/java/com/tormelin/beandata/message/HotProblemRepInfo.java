/*
 * One problem entry: its name and a red-notice flag.
 */
package com.tormelin.beandata.message;

public class HotProblemRepInfo {
    public String name;
    public boolean isRedNotice;
}
