// Stand-in for the host platform's outcome of activating a reaction: its resulting value.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public class ReactionActivationResult {
    private final Value value;

    public ReactionActivationResult(Value value) {
        this.value = value;
    }

    public Value getValue() {
        return value;
    }
}
