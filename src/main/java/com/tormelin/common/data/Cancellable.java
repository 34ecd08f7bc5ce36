package com.tormelin.common.data;

/** Work that may be cancelled; long tasks check isCancelled between their steps. */
public interface Cancellable {
    boolean isCancelled();
}
