// Stand-in for the host platform's dictionary: an immutable map of names to expression values.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Dictionary implements Serializable {
    private static final Dictionary EMPTY = new Dictionary(Map.of());

    private final Map<String, Value> entries;

    Dictionary(Map<String, Value> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public static Value<Dictionary> empty() {
        return Type.DICTIONARY.valueOf(EMPTY);
    }

    /** The value held under the key, or null when the key is absent. */
    public Value getValue(String key) {
        return entries.get(key);
    }

    /** The Java object held under the key, or null when the key is absent or holds null. */
    public Object get(String key) {
        Value value = entries.get(key);
        return value == null ? null : value.getValue();
    }

    public Map<String, Value> asMap() {
        return entries;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dictionary other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
