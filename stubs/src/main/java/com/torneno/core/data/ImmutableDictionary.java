// Stand-in for the host platform's map value: an immutable map of names to expression values.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImmutableDictionary implements Serializable {
    private static final ImmutableDictionary EMPTY = new ImmutableDictionary(Map.of());

    private final Map<String, Value> entries;

    private ImmutableDictionary(Map<String, Value> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public static ImmutableDictionary of(Map<String, Value> entries) {
        return new ImmutableDictionary(entries);
    }

    public static ImmutableDictionary empty() {
        return EMPTY;
    }

    public Map<String, Value> asMap() {
        return entries;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImmutableDictionary other && entries.equals(other.entries);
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
