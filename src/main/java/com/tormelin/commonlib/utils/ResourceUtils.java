package com.tormelin.commonlib.utils;

import com.tormelin.commonlib.common.ResourceUtil;

/** ResourceUtil under the name some screens use. */
public class ResourceUtils extends ResourceUtil {
}
