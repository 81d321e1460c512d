// Stand-in for the host platform's DAO contract for entities with a uuid and a role map.
package com.torneno.common.persistence;

import com.torneno.security.acl.RoleMap;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface GenericDaoWithRoleMap<T, ID extends Serializable> extends SpringDao<T, ID> {
    T getByUuid(String uuid);

    Map<ID, String> getUuidsFromIds(ID[] ids);

    Map<String, ID> getIdsFromUuids(String[] uuids);

    List<T> getByIds(Collection<ID> ids);

    /** The role map with users as usernames; null when no entity has the id. */
    RoleMap getRoleMap(ID id);

    void setRoleMap(ID id, RoleMap roleMap);

    /** The named properties of the entities whose filter property is one of the values. */
    PropertiesSubset getProperties(String filterProperty, Collection<?> values, PagingInfo pagingInfo,
            List<String> propertyNames);
}
