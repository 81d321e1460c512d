// Stand-in for the host platform's role helper: an entity's roles and which of them grant admin, edit and view.
package com.torneno.object.transform;

import com.torneno.security.acl.Role;

import java.util.Set;

public class EntityRoleHelper {
    private final Set<Role> allRoles;
    private final Role adminRole;
    private final Role editorRole;
    private final Role viewerRole;

    public EntityRoleHelper(Set<Role> allRoles, Role adminRole, Role editorRole, Role viewerRole) {
        this.allRoles = Set.copyOf(allRoles);
        this.adminRole = adminRole;
        this.editorRole = editorRole;
        this.viewerRole = viewerRole;
    }
}
