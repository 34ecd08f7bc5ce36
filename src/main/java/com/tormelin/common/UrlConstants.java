/*
 * Holds three mutable static strings for the default API, default pay API and replacement URL
 * values.
 */
package com.tormelin.common;

public class UrlConstants {

    /** 默认API  */
    public static String defaultUrl = "defaultURL";

    /** 支付默认API  */
    public static String defaultPayUrl = "defaultPayURL";

    /** 代码中替换URL */
    public static String replaceUrl = "replaceURL";
}
