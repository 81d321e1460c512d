// Stand-in for the host platform's expression values: small immutable holders.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

public class Value<T> implements Serializable {
    private final Type<T> type;
    private final T value;

    Value(Type<T> type, T value) {
        this.type = Objects.requireNonNull(type);
        this.value = value;
    }

    public static final Value TRUE = Type.BOOLEAN.valueOf(true);
    public static final Value FALSE = Type.BOOLEAN.valueOf(false);

    /** The value of a Java object: text, number, boolean, dictionary or map; a value stays as it is. */
    public static Value<?> valueOf(AppianScriptContext context, Object object) {
        if (object == null) {
            return Type.NULL.valueOf(null);
        } else if (object instanceof Value<?> value) {
            return value;
        } else if (object instanceof String s) {
            return Type.STRING.valueOf(s);
        } else if (object instanceof Integer i) {
            return Type.INTEGER.valueOf(i);
        } else if (object instanceof Number n) {
            return Type.DOUBLE.valueOf(n.doubleValue());
        } else if (object instanceof Boolean b) {
            return Type.BOOLEAN.valueOf(b);
        } else if (object instanceof Dictionary d) {
            return Type.DICTIONARY.valueOf(d);
        } else if (object instanceof ImmutableDictionary d) {
            return Type.MAP.valueOf(d);
        }
        throw new IllegalArgumentException("No expression type for " + object.getClass().getName());
    }

    public static boolean isNull(Value<?> value) {
        return value == null || value.value == null;
    }

    public Type<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    /** The data the value holds once evaluated. */
    public T getRuntimeValue() {
        return value;
    }

    /** The value as text for the session's user; null gives empty text. */
    public String toString(ServiceContext session) {
        return value == null ? "" : String.valueOf(value);
    }

    public TypedValue toTypedValue() {
        return new TypedValue(type.getTypeId(), value);
    }

    public boolean booleanValue() {
        return (Boolean) value;
    }

    /** A rough size in bytes of the held data. */
    public int getMemoryWeight() {
        return weigh(value);
    }

    private static int weigh(Object o) {
        if (o instanceof Value<?> v) {
            return weigh(v.value);
        }
        if (o instanceof CharSequence s) {
            return 40 + 2 * s.length();
        }
        if (o instanceof Dictionary d) {
            return 16 + d.asMap().entrySet().stream().mapToInt(e -> weigh(e.getKey()) + weigh(e.getValue())).sum();
        }
        if (o instanceof ImmutableDictionary d) {
            return 16 + d.asMap().entrySet().stream().mapToInt(e -> weigh(e.getKey()) + weigh(e.getValue())).sum();
        }
        if (o instanceof Collection<?> c) {
            return 16 + c.stream().mapToInt(Value::weigh).sum();
        }
        if (o instanceof Object[] a) {
            int sum = 16;
            for (Object item : a) {
                sum += weigh(item);
            }
            return sum;
        }
        return 16;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value<?> other && type.equals(other.type) && Objects.deepEquals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
