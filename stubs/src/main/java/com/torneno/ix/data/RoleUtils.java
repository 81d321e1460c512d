// Stand-in for the host platform's role helpers: public roles to a role map.
package com.torneno.ix.data;

import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;

import java.util.Set;

public final class RoleUtils {
    private RoleUtils() {
    }

    public static RoleMap toRoleMap(Set<com.torneno.suiteapi.common.Role> roles) {
        RoleMap.Builder builder = RoleMap.builder();
        for (com.torneno.suiteapi.common.Role role : roles) {
            builder.addUsers(new Role(role.getName()), role.getUsers());
        }
        return builder.build();
    }
}
