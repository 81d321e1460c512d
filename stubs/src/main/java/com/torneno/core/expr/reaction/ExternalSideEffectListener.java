// Stand-in for the host platform's listener told of each external side effect an evaluation causes.
package com.torneno.core.expr.reaction;

public interface ExternalSideEffectListener {
    void onExternalSideEffect(Object sideEffect);
}
