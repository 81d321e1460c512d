// Stand-in for the host platform's role map transformer: maps between designer role keys and a stored role map.
package com.torneno.object.action.security;

import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SecurityRoleMapTransformer {
    private final Map<String, Role> roleKeyToRole;

    public SecurityRoleMapTransformer(Map<String, Role> roleKeyToRole, Long[] typeIds) {
        this.roleKeyToRole = Map.copyOf(roleKeyToRole);
    }

    /** The users of each role, under the role's key. */
    public Map<String, Set<String>> toRoleKeyMap(RoleMap roleMap) {
        Map<String, Set<String>> byKey = new LinkedHashMap<>();
        roleKeyToRole.forEach((key, role) -> byKey.put(key, Set.copyOf(roleMap.getUsers(role))));
        return byKey;
    }

    /** A role map from users given under role keys; a key with no role is refused. */
    public RoleMap toRoleMap(Map<String, Set<String>> usersByRoleKey) {
        RoleMap.Builder builder = RoleMap.builder();
        usersByRoleKey.forEach((key, users) -> {
            Role role = roleKeyToRole.get(key);
            if (role == null) {
                throw new IllegalArgumentException("Unknown role key: " + key);
            }
            builder.addUsers(role, users);
        });
        return builder.build();
    }
}
