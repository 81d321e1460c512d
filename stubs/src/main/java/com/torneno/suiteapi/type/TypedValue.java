// Stand-in for the host platform's typed value: a value tagged with the id of its type.
package com.torneno.suiteapi.type;

import java.io.Serializable;
import java.util.Objects;

public class TypedValue implements Serializable {
    private final Long instanceType;
    private final Object value;

    public TypedValue(Long instanceType, Object value) {
        this.instanceType = instanceType;
        this.value = value;
    }

    public Long getInstanceType() {
        return instanceType;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypedValue other && Objects.equals(instanceType, other.instanceType)
            && Objects.deepEquals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(instanceType);
    }

    @Override
    public String toString() {
        return "TypedValue[" + instanceType + "]=" + value;
    }
}
