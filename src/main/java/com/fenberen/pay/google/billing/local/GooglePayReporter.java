package com.fenberen.pay.google.billing.local;

import java.util.Map;

/** Reports a step of the order repair. */
public interface GooglePayReporter {
    void reportPayPath(long position, Map<String, Object> data);
}
