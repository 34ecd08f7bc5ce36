package com.tormelin.commonlib.utils;

/** ClickUtils' interval guard under the name the pay views use. */
public class RepeatGuard extends ClickUtils {
}
