// Stand-in for the host platform's deferred reaction: an evaluation result that runs its side effects when activated.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.EvalPath;

public interface ReactionTree {
    EvalPath getLexicalEvalPath();

    ReactionActivationResult activate(SaveRequest currentSaveRequest, ExternalSideEffectListener sideEffectListener,
                                      SaveRequest saveRequest);
}
