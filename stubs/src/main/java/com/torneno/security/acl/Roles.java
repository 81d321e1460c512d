// Stand-in for the host platform's role constants: the message executor roles.
package com.torneno.security.acl;

public final class Roles {
    public static final Role MESSAGE_EXECUTOR_ADMIN = new Role("message_executor_admin");
    public static final Role MESSAGE_EXECUTOR_EDITOR = new Role("message_executor_editor");
    public static final Role MESSAGE_EXECUTOR_VIEWER = new Role("message_executor_viewer");

    private Roles() {
    }
}
