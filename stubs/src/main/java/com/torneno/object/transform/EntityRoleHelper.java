// Stand-in for the host platform's role helper of an entity's roles; nothing here reads them.
package com.torneno.object.transform;

import com.torneno.security.acl.Role;

import java.util.Set;

public class EntityRoleHelper {
    public EntityRoleHelper(Set<Role> allRoles, Role adminRole, Role editorRole, Role viewerRole) {
    }
}
