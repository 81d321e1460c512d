// Stand-in for the host platform's evaluation context: bindings and calling user.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.services.ServiceContext;

public class AppianScriptContext {
    private final AppianScriptContext parent;
    private final AppianBindings bindings;
    private final ServiceContext serviceContext;

    AppianScriptContext(AppianScriptContext parent, AppianBindings bindings, ServiceContext serviceContext) {
        this.parent = parent;
        this.bindings = bindings;
        this.serviceContext = serviceContext;
    }

    public AppianScriptContext getAppianTopParent() {
        return parent == null ? this : parent.getAppianTopParent();
    }

    public AppianBindings getBindings() {
        return bindings;
    }

    /** The session of the calling user. */
    public ServiceContext getSession() {
        return serviceContext;
    }

    public ServiceContext getServiceContext() {
        return serviceContext;
    }
}
