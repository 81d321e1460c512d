// Stand-in for the host platform's converter between typed values and expression values.
package com.torneno.expr.server;

import com.torneno.core.API;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

import java.util.function.Function;

public class ServerAPIConverter {
    public Function<TypedValue, Value> toCore() {
        return API::typedValueToValue;
    }

    public TypedValue valueToTypedValue(Value value) {
        return value.toTypedValue();
    }
}
