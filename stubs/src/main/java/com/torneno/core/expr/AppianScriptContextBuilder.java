// Stand-in for the host platform's evaluation context builder; side-effect listeners are not kept.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.reaction.ExternalSideEffectListener;
import com.torneno.services.ServiceContext;

public final class AppianScriptContextBuilder {
    private AppianBindings bindings = new AppianBindings();
    private ServiceContext serviceContext;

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

    public AppianScriptContextBuilder addExternalSideEffectListener(ExternalSideEffectListener listener) {
        return this;
    }

    public AppianScriptContext buildTop() {
        return new AppianScriptContext(null, bindings, serviceContext);
    }
}
