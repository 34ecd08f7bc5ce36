/*
 * Holds one analytics event: a type code from EventType, an enabled flag that starts true, and
 * params copied from a raw HashMap into a JSONObject, with each key turned into its toString().
 */
package com.tormelin.analytics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent{
    public boolean enabled = true;
    public JSONObject params = new JSONObject();
    public int type; // 埋点类型

    public interface EventType{
        int TYPE_0 = 0;
        int TYPE_1 = 1;
        int TYPE_2 = 2;
    }

    public AnalyticsEvent(HashMap params) {
        if (params != null) {
            for (Object key : params.keySet()) {
                try {
                    // If a put throws JSONException, only that entry is dropped and the loop goes
                    // on.
                    this.params.put(key.toString(), params.get(key));
                } catch (JSONException e) {
                }
            }
        }
    }

    public AnalyticsEvent(int type,HashMap params) {
        this(params);
        this.type = type;
    }


}
