package com.tormelin.bookread.common;

/** Options of the reading session. */
public class ReadSessionConfig {

    private static final ReadSessionConfig INSTANCE = new ReadSessionConfig();

    /** Whether the reader keeps its state in the static pending bundle. */
    public boolean saveBundle = true;

    public static ReadSessionConfig getInstance() {
        return INSTANCE;
    }
}
