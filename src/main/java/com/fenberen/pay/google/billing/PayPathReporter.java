package com.fenberen.pay.google.billing;

import java.util.Map;

public class PayPathReporter {
    /** Reports a pay-path step through the listener's report channel. */
    public static void reportPath(OnPlayBillingListener listener, long step, Map<String, Object> extra) {
        if (listener != null) {
            listener.onReport(step, extra);
        }
    }
}
