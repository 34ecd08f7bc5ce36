/*
 * A pay panel module's banner: its link and tracking data.
 */
package com.tormelin.beandata.response;

public class SubscribeModuleBanner {
    public String href;
    public String sensorsData;
}
