// Stand-in for the host platform's object security action: reads and replaces an entity's role map by role keys.
package com.torneno.object.action.security;

import com.torneno.common.service.EntityService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;

import java.util.Map;
import java.util.Set;

public abstract class AbstractEntityObjectSecuritySupport {
    private final SecurityRoleMapTransformer roleMapTransformer;
    private final EntityService<?, Long> entityService;

    protected AbstractEntityObjectSecuritySupport(SecurityRoleMapTransformer roleMapTransformer,
            EntityService<?, Long> entityService) {
        this.roleMapTransformer = roleMapTransformer;
        this.entityService = entityService;
    }

    public Map<String, Set<String>> getRoleMap(Long id) throws InsufficientPrivilegesException, ObjectNotFoundException {
        return roleMapTransformer.toRoleKeyMap(entityService.getRoleMap(id));
    }

    public void setRoleMap(Long id, Map<String, Set<String>> usersByRoleKey)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        entityService.setRoleMap(id, roleMapTransformer.toRoleMap(usersByRoleKey));
    }
}
