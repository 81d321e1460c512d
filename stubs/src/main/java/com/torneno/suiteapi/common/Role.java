// Stand-in for the host platform's public role: a role name and the usernames holding it.
package com.torneno.suiteapi.common;

import java.util.Set;

public class Role {
    private final String name;
    private final Set<String> users;

    public Role(String name, Set<String> users) {
        this.name = name;
        this.users = users;
    }

    public String getName() {
        return name;
    }

    public Set<String> getUsers() {
        return users;
    }
}
