/*
 * Carries one flag, isOverExposure.
 */
package com.tormelin.beandata.read;

public class Response200184 {
    public boolean isOverExposure;
}
