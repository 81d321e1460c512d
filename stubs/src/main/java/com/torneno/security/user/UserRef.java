// Stand-in for the host platform's user reference: id, username and uuid of a user.
package com.torneno.security.user;

public class UserRef {
    private final Long id;
    private final String username;
    private final String uuid;

    public UserRef(Long id, String username, String uuid) {
        this.id = id;
        this.username = username;
        this.uuid = uuid;
    }

    public Long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }
}
