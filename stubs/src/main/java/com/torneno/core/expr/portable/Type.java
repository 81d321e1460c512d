// Stand-in for the host platform's expression types: small immutable holders.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

public final class Type<T> implements Serializable {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Map<Long, Type<?>> BY_ID = new ConcurrentHashMap<>();
    public static final Type<Object> NULL = new Type<>(0L, "Null");
    public static final Type<Integer> INTEGER = new Type<>(1L, "Number (Integer)");
    public static final Type<Double> DOUBLE = new Type<>(2L, "Number (Decimal)");
    public static final Type<String> STRING = new Type<>(3L, "Text");
    public static final Type<Boolean> BOOLEAN = new Type<>(4L, "Boolean");
    public static final Type<Timestamp> TIMESTAMP = new Type<>(5L, "Date and Time");
    public static final Type<String> ENCRYPTED_TEXT = new Type<>(6L, "Encrypted Text");
    public static final Type<Dictionary> DICTIONARY = new Type<>(7L, "Dictionary");
    public static final Type<ImmutableDictionary> MAP = new Type<>(8L, "Map");
    public static final Type<List<Value>> LIST_OF_VARIANT = new Type<>(9L, "List of Variant");
    public static final Type<String[]> LIST_OF_STRING = new Type<>(10L, "List of Text");
    public static final Type<Dictionary[]> LIST_OF_DICTIONARY = new Type<>(11L, "List of Dictionary");
    public static final Type<Integer> INTEGER_KEY = new Type<>(12L, "Integer Key");
    private static final Map<QName, Type<Integer>> RECORD_TYPES = new HashMap<>();

    private final Long typeId;
    private final String name;

    private Type(Long typeId, String name) {
        this.typeId = typeId;
        this.name = name;
        BY_ID.put(typeId, this);
    }

    /** The type named by a qualified name, values keyed by integer id; each name gets its own id on first use. */
    public static synchronized Type<Integer> getType(QName qName) {
        return RECORD_TYPES.computeIfAbsent(qName, q -> new Type<>(1000L + RECORD_TYPES.size(), q.getLocalPart()));
    }

    /** The type with the given id, or null when none has it. */
    public static Type<?> getTypeById(Long typeId) {
        return BY_ID.get(typeId);
    }

    public static Value<Boolean> getBooleanValue(boolean value) {
        return BOOLEAN.valueOf(value);
    }

    /** Converts stored data to this type's storage: text from any data, other types keep the data. */
    public Object castStorage(Object storage, AppianScriptContext context) {
        return storage == null || !isType(STRING) ? storage : String.valueOf(storage);
    }

    public Long getTypeId() {
        return typeId;
    }

    public Value<T> valueOf(T value) {
        return new Value<>(this, value);
    }

    public boolean isType(Type<?> other) {
        return other != null && typeId.equals(other.typeId);
    }

    /** Parses JSON text: an object becomes an ImmutableDictionary, an array a list of values, a scalar its Java value. */
    public Object fromJson(String json) {
        try {
            return toValue(MAPPER.readTree(json)).getValue();
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid JSON: " + e.getOriginalMessage(), e);
        }
    }

    private static Value<?> toValue(JsonNode node) {
        if (node.isObject()) {
            Map<String, Value> entries = new LinkedHashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                entries.put(field.getKey(), toValue(field.getValue()));
            }
            return MAP.valueOf(ImmutableDictionary.of(entries));
        }
        if (node.isArray()) {
            List<Value> items = new ArrayList<>();
            node.forEach(item -> items.add(toValue(item)));
            return LIST_OF_VARIANT.valueOf(List.copyOf(items));
        }
        if (node.isBoolean()) {
            return BOOLEAN.valueOf(node.booleanValue());
        }
        if (node.isIntegralNumber() && node.canConvertToInt()) {
            return INTEGER.valueOf(node.intValue());
        }
        if (node.isNumber()) {
            return DOUBLE.valueOf(node.doubleValue());
        }
        if (node.isNull() || node.isMissingNode()) {
            return NULL.valueOf(null);
        }
        return STRING.valueOf(node.asText());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Type<?> other && typeId.equals(other.typeId);
    }

    @Override
    public int hashCode() {
        return typeId.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
