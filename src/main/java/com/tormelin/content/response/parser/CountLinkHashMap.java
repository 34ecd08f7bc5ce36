package com.tormelin.content.response.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap that keeps at most a fixed number of entries, dropping the least recently used.
 */
public class CountLinkHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final int DEFAULT_MAX_COUNT = 64;

    private final int maxCount;

    public CountLinkHashMap() {
        this(DEFAULT_MAX_COUNT);
    }

    public CountLinkHashMap(int maxCount) {
        super(16, 0.75f, true);
        this.maxCount = maxCount;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxCount;
    }
}
