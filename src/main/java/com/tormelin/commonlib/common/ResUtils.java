package com.tormelin.commonlib.common;

/** ResourceUtil under the name some screens use. */
public class ResUtils extends ResourceUtil {
}
