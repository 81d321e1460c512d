// Stand-in for the host platform's cache: entries kept in memory in this JVM.
package com.torneno.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
    private final Map<Object, Object> entries = new ConcurrentHashMap<>();

    public Object get(Object key) {
        return entries.get(key);
    }

    /** Stores the value without returning the one it replaces. */
    public void fastPut(Object key, Object value) {
        entries.put(key, value);
    }
}
