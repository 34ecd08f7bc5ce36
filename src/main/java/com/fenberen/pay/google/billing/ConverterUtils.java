/*
 * Turns Play Billing purchases and history records into one JSON array string. Each entry holds
 * the record's original JSON and its signature. A null list gives "[]", and null elements are
 * skipped.
 */
package com.fenberen.pay.google.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Purchases as a JSON array of {"originalJson":..., "signature":...} objects, for reports. */
public class ConverterUtils {
    public static String toPurchaseJson(List<Purchase> purchases) {
        JSONArray array = new JSONArray();
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (p != null) {
                    array.put(item(p.getOriginalJson(), p.getSignature()));
                }
            }
        }
        return array.toString();
    }

    public static String toPurchaseHistoryJson(List<PurchaseHistoryRecord> records) {
        JSONArray array = new JSONArray();
        if (records != null) {
            for (PurchaseHistoryRecord r : records) {
                if (r != null) {
                    array.put(item(r.getOriginalJson(), r.getSignature()));
                }
            }
        }
        return array.toString();
    }

    /**
     * When a value is null, put removes that key, so an entry may have no signature or no
     * originalJson.
     */
    private static JSONObject item(String json, String signature) {
        JSONObject entry = new JSONObject();
        try {
            // The original JSON is stored as a string, so the array holds escaped JSON text, not
            // nested objects.
            entry.put("originalJson", json);
            entry.put("signature", signature);
        } catch (Exception ignored) {
        }
        return entry;
    }
}
