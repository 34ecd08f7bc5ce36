package com.tormelin.commonlib;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Background threads for short jobs such as reporting. */
public class CommonExecutors {
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(2);
}
