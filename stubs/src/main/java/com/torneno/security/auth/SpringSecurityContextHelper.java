// Stand-in for the host platform's run-as helper: makes a user current on this thread for the call, then restores the previous one.
package com.torneno.security.auth;

import com.torneno.security.user.service.InMemoryUserService;

import java.util.function.Supplier;

public final class SpringSecurityContextHelper {
    private SpringSecurityContextHelper() {
    }

    public static <T> T runAs(String username, Supplier<T> action) {
        return runAs(new SecurityContext(InMemoryUserService.getInstance().getUserRef(username)), action);
    }

    public static <T> T runAsAdmin(Supplier<T> action) {
        return runAs(new SecurityContext(InMemoryUserService.getInstance().getAdministrator()), action);
    }

    public static void runAsAdmin(Runnable action) {
        runAsAdmin(() -> {
            action.run();
            return null;
        });
    }

    private static <T> T runAs(SecurityContext context, Supplier<T> action) {
        SecurityContext previous = SecurityContextProvider.set(context);
        try {
            return action.get();
        } finally {
            SecurityContextProvider.set(previous);
        }
    }
}
