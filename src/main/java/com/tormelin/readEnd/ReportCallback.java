package com.tormelin.readEnd;

import com.tormelin.beandata.ReportCDData;

/** Receives the load-time report of a page (position, type, duration, extra values). */
public interface ReportCallback {
    void report(ReportCDData data);
}
