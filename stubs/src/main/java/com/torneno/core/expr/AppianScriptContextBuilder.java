// Stand-in for the host platform's evaluation context builder.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.reaction.ExternalSideEffectListener;
import com.torneno.services.ServiceContext;

import java.util.ArrayList;
import java.util.List;

public final class AppianScriptContextBuilder {
    private AppianBindings bindings = new AppianBindings();
    private ServiceContext serviceContext;
    private final List<ExternalSideEffectListener> listeners = new ArrayList<>();

    private AppianScriptContextBuilder() {
    }

    public static AppianScriptContextBuilder init() {
        return new AppianScriptContextBuilder();
    }

    public AppianScriptContextBuilder bindings(AppianBindings bindings) {
        this.bindings = bindings;
        return this;
    }

    public AppianScriptContextBuilder serviceContext(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
        return this;
    }

    /** A null listener is ignored. */
    public AppianScriptContextBuilder addExternalSideEffectListener(ExternalSideEffectListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    public AppianScriptContext buildTop() {
        return new AppianScriptContext(null, bindings, serviceContext, listeners);
    }
}
