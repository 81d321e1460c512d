/*
 * Gathers string-keyed Values in a HashMap and passes that map to ImmutableDictionary.of,
 * returning either the bare dictionary or the dictionary wrapped as a MAP-typed Value.
 */
package com.torneno.message.integrations.kafka.util;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.HashMap;
import java.util.Map;

public final class ImmutableDictionaryBuilder {
    private final Map<String, Value> data = new HashMap<>();


    private ImmutableDictionaryBuilder() {
    }

    public static ImmutableDictionaryBuilder builder() {
        return new ImmutableDictionaryBuilder();
    }

    /**
     * A repeated key overwrites the earlier value because the map is a HashMap; put returns this
     * so calls can be chained.
     */
    public ImmutableDictionaryBuilder put(String key, Value value) {
        data.put(key, value);
        return this;
    }

    public ImmutableDictionary build() {
        return ImmutableDictionary.of(data);
    }

    public Value<ImmutableDictionary> buildValue() {
        return Type.MAP.valueOf(ImmutableDictionary.of(data));
    }
}
