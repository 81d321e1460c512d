// Stand-in for the host platform's object delete action: deletes entities by id through their service.
package com.torneno.object.action.delete;

import com.torneno.common.service.EntityService;

import java.util.Collection;

public abstract class AbstractEntityObjectDeleteSupport {
    private final EntityService<?, Long> entityService;

    protected AbstractEntityObjectDeleteSupport(EntityService<?, Long> entityService) {
        this.entityService = entityService;
    }

    public void delete(Long id) {
        entityService.delete(id);
    }

    public abstract Collection<Long> getTypeIds();
}
