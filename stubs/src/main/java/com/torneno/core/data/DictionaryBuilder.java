// Stand-in for the host platform's dictionary builder: collects entries in order, then builds an immutable dictionary.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DictionaryBuilder {
    private final Map<String, Value> entries = new LinkedHashMap<>();

    private DictionaryBuilder() {
    }

    public static DictionaryBuilder builder() {
        return new DictionaryBuilder();
    }

    public DictionaryBuilder put(String key, Value value) {
        entries.put(key, value);
        return this;
    }

    public Dictionary build() {
        return new Dictionary(entries);
    }

    public Value<Dictionary> buildValue() {
        return Type.DICTIONARY.valueOf(build());
    }
}
