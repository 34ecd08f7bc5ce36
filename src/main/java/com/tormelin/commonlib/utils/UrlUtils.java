package com.tormelin.commonlib.utils;

/** CommonUtils.openUrl under the name the score popup uses. */
public class UrlUtils extends CommonUtils {
}
