/*
 * Orders rewarded ads by the paid value stored under "valueMicrosSa" in their extras, ascending,
 * so the ad with the greater value compares as larger.
 */
package com.tormelin.advertise;

import java.util.Map;

/** Ranks cached full-screen ads by the value their network paid for them (valueMicrosSa). */
public class AdvertiseComparator {
    public static int compare(AbstractRewardedAdvertise a, AbstractRewardedAdvertise b) {
        return Double.compare(value(a), value(b));
    }

    private static double value(AbstractRewardedAdvertise ad) {
        Map<String, Object> extras = ad == null ? null : ad.extras;
        Object v = extras == null ? null : extras.get("valueMicrosSa");
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        // A missing ad, map or key, or text that is not a number, counts as 0; the string "1500"
        // gives 1500.0.
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
