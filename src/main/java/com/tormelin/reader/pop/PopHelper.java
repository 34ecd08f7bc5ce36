package com.tormelin.reader.pop;

/**
 * Process-wide switches of the start-up pops: whether they may be loaded at all, and whether
 * their requests have started already (so they are asked for once).
 */
public class PopHelper {
    public static boolean popEnabled = true;
    public static boolean popLoading;
}
