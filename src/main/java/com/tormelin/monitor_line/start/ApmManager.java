package com.tormelin.monitor_line.start;

import java.util.Map;

/** Holds where the performance monitor reports; without a reporter the data is dropped. */
public final class ApmManager {

    /** Receives one report. */
    public interface Reporter {
        void report(Map<String, Object> data);
    }

    private static final ApmManager INSTANCE = new ApmManager();

    private volatile Reporter reporter;

    public static ApmManager getInstance() {
        return INSTANCE;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }
}
