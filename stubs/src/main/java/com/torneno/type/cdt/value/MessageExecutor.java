// Stand-in for the host platform's message executor reference value: the executor's integer key.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;

public class MessageExecutor {
    private final Value<Integer> value;

    public MessageExecutor(Value<Integer> value) {
        this.value = value;
    }

    public Value<Integer> getValue() {
        return value;
    }
}
