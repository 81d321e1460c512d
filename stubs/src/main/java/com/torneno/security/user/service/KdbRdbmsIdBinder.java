// Stand-in for the host platform's id binder: role map users as usernames in memory, as user ids in the database.
package com.torneno.security.user.service;

import com.torneno.security.acl.RoleMap;

public class KdbRdbmsIdBinder {
    private final UserService userService;

    public KdbRdbmsIdBinder(UserService userService) {
        this.userService = userService;
    }

    public RoleMap bindRoleMapFromRdbmsToK(RoleMap roleMap) {
        return roleMap == null ? null : roleMap.mapUsers(id -> userService.getUsernameFromId(Long.valueOf(id)));
    }

    public RoleMap bindRoleMapFromKToRdbms(RoleMap roleMap) {
        return roleMap == null ? null
                : roleMap.mapUsers(name -> String.valueOf(userService.getUserRef(name).getId()));
    }
}
