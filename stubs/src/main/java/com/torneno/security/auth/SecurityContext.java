// Stand-in for the host platform's security context: the current user.
package com.torneno.security.auth;

import com.torneno.security.user.UserRef;

public class SecurityContext {
    private final UserRef userRef;

    public SecurityContext(UserRef userRef) {
        this.userRef = userRef;
    }

    public UserRef getUserRef() {
        return userRef;
    }
}
