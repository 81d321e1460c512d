// Stand-in for the host platform's value API: typed values back to expression values.
package com.torneno.core;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

public final class API {
    private API() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Value typedValueToValue(TypedValue typedValue) {
        Type type = Type.getTypeById(typedValue.getInstanceType());
        if (type == null) {
            throw new IllegalArgumentException("Unknown type id " + typedValue.getInstanceType());
        }
        return type.valueOf(typedValue.getValue());
    }
}
