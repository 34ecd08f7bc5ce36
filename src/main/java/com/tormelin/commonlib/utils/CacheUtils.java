package com.tormelin.commonlib.utils;

import com.tormelin.common.data.ObjectPoolCenter;

/** Frees memory held for reuse once large objects such as ads have been dropped. */
public class CacheUtils {

    public static void flush() {
        ObjectPoolCenter.clearAll();
    }
}
