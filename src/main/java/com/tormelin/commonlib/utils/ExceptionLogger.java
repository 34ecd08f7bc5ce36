package com.tormelin.commonlib.utils;

/** LogUtils under the name some screens use. */
public class ExceptionLogger extends LogUtils {
}
