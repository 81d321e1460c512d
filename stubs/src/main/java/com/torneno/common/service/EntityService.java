// Stand-in for the host platform's entity service contract: reads, deletes, privilege checks, role maps and import.
package com.torneno.common.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.versions.DesignObjectVersion;
import com.torneno.security.acl.RoleMap;
import com.torneno.services.ServiceContext;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public interface EntityService<T, ID extends Serializable> {

    enum Action { create, update, delete, get, getRoleMap, setRoleMap }

    T get(ID id);

    void delete(ID id);

    /** Throws unless the current user holds the role that the action needs on the entity. */
    void ensureSufficientPrivileges(ID id, Action action) throws InsufficientPrivilegesException;

    RoleMap getRoleMap(ID id) throws InsufficientPrivilegesException, ObjectNotFoundException;

    void setRoleMap(ID id, RoleMap roleMap) throws InsufficientPrivilegesException, ObjectNotFoundException;

    ID createForImport(T entity, List<DesignObjectVersion> history, Set<com.torneno.suiteapi.common.Role> roleSet,
            ServiceContext sc) throws InsufficientPrivilegesException, ObjectNotFoundException;

    ID updateForImport(T entity, List<DesignObjectVersion> history, Set<com.torneno.suiteapi.common.Role> roleSet,
            ServiceContext sc) throws InsufficientPrivilegesException, ObjectNotFoundException;
}
