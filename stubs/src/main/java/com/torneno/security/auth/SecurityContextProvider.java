// Stand-in for the host platform's security context holder: the current user per thread, by default the administrator.
package com.torneno.security.auth;

import com.torneno.security.user.service.InMemoryUserService;

public class SecurityContextProvider {
    private static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<>();

    public SecurityContext get() {
        SecurityContext context = CURRENT.get();
        return context != null ? context : new SecurityContext(InMemoryUserService.getInstance().getAdministrator());
    }

    /** Makes the context current on this thread (null: the default) and returns the one it replaces. */
    public static SecurityContext set(SecurityContext context) {
        SecurityContext previous = CURRENT.get();
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
        return previous;
    }
}
