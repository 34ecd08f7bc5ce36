package com.tormelin.reader.utils;

import android.os.Bundle;

import java.util.Map;

/** Conversions of maps of values. */
public class MapUtils {

    /** A bundle with each entry as a string; null values are left out. */
    public static Bundle toBundle(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getValue() != null) {
                    bundle.putString(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return bundle;
    }
}
