package com.tormelin.control.start;

import java.util.Map;

/** Holds where network traces are reported; without a reporter they are dropped. */
public final class TraceReporterHolder {

    /** Receives the trace of one finished call. */
    public interface TraceReporter {
        void report(Map<String, Object> trace);
    }

    private static final TraceReporterHolder INSTANCE = new TraceReporterHolder();

    private volatile TraceReporter traceReporter;

    public static TraceReporterHolder getInstance() {
        return INSTANCE;
    }

    public TraceReporter getTraceReporter() {
        return traceReporter;
    }

    public void setTraceReporter(TraceReporter reporter) {
        this.traceReporter = reporter;
    }
}
