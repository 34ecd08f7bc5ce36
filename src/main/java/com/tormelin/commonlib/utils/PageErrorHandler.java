package com.tormelin.commonlib.utils;

/** ClickUtils' interval guard under the name the store uses. */
public class PageErrorHandler extends ClickUtils {
}
