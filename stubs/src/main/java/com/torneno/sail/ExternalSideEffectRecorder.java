// Stand-in for the host platform's recorder of the external side effects an evaluation causes.
package com.torneno.sail;

import com.torneno.core.expr.reaction.ExternalSideEffectListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExternalSideEffectRecorder implements ExternalSideEffectListener {
    private final List<Object> externalSideEffects = new CopyOnWriteArrayList<>();

    @Override
    public void onExternalSideEffect(Object sideEffect) {
        externalSideEffects.add(sideEffect);
    }

    public List<Object> getExternalSideEffectList() {
        return externalSideEffects;
    }
}
