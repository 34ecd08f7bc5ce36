package com.tencent.matrix.trace.listeners;

import com.tencent.matrix.trace.data.StackTraceData;

import java.util.List;

/** Stand-in for Tencent Matrix (com.tencent.matrix:matrix-trace-canary, the customised build the app used; not served): told of each main-thread message with its timings and sampled stacks. */
public interface IMessageListener {
    void onMessage(String message, int interval, long beginTime, long cpuTime, long duration, long extra,
            List<StackTraceData> stack, int stackSize);
}
