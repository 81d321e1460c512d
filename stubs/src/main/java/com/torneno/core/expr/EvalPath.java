// Stand-in for the host platform's evaluation path: the save request and side-effect listener in scope.
package com.torneno.core.expr;

import com.torneno.core.expr.reaction.ExternalSideEffectListener;
import com.torneno.core.expr.reaction.SaveRequest;

public class EvalPath {
    private final SaveRequest saveRequest;
    private final ExternalSideEffectListener localSideEffectListener;

    public EvalPath(SaveRequest saveRequest, ExternalSideEffectListener localSideEffectListener) {
        this.saveRequest = saveRequest;
        this.localSideEffectListener = localSideEffectListener;
    }

    public SaveRequest getSaveRequest() {
        return saveRequest;
    }

    public SaveRequest getCurrentSaveRequestNotNull() {
        return saveRequest != null ? saveRequest : new SaveRequest();
    }

    public ExternalSideEffectListener getLocalSideEffectListener() {
        return localSideEffectListener;
    }
}
