// Stand-in for the host platform's object delete action: checks the delete role, then deletes entities by id through their service.
package com.torneno.object.action.delete;

import com.torneno.common.service.EntityService;
import com.torneno.exceptions.InsufficientPrivilegesException;

import java.util.Collection;

public abstract class AbstractEntityObjectDeleteSupport {
    private final EntityService<?, Long> entityService;

    protected AbstractEntityObjectDeleteSupport(EntityService<?, Long> entityService) {
        this.entityService = entityService;
    }

    public void delete(Long id) throws InsufficientPrivilegesException {
        entityService.ensureSufficientPrivileges(id, EntityService.Action.delete);
        entityService.delete(id);
    }

    public abstract Collection<Long> getTypeIds();
}
