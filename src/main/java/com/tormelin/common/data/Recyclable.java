package com.tormelin.common.data;

/** An object kept in an ObjectPool; onRelease clears it when it goes back to the pool. */
public interface Recyclable {
    void onRelease();
}
