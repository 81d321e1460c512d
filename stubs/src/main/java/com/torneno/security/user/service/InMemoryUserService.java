// Stand-in for the host platform's user store: users named in the torneno.users setting, ids 1, 2, ... in order.
package com.torneno.security.user.service;

import com.torneno.security.user.UserRef;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class InMemoryUserService implements UserService {
    private static final InMemoryUserService INSTANCE =
            new InMemoryUserService(System.getProperty("torneno.users", "admin"));

    private final Map<String, UserRef> byName = new LinkedHashMap<>();
    private final Map<Long, UserRef> byId = new LinkedHashMap<>();

    private InMemoryUserService(String usernames) {
        for (String name : usernames.split(",")) {
            if (!name.isBlank() && !byName.containsKey(name.trim())) {
                UserRef user = new UserRef((long) byName.size() + 1, name.trim(),
                        UUID.nameUUIDFromBytes(name.trim().getBytes(StandardCharsets.UTF_8)).toString());
                byName.put(user.getUsername(), user);
                byId.put(user.getId(), user);
            }
        }
    }

    public static InMemoryUserService getInstance() {
        return INSTANCE;
    }

    /** The first user of the setting. */
    public UserRef getAdministrator() {
        return byName.values().iterator().next();
    }

    @Override
    public UserRef getUserRef(String username) {
        UserRef user = byName.get(username);
        if (user == null) {
            throw new IllegalArgumentException("Unknown user: " + username);
        }
        return user;
    }

    @Override
    public String getUsernameFromId(Long id) {
        UserRef user = byId.get(id);
        if (user == null) {
            throw new IllegalArgumentException("Unknown user id: " + id);
        }
        return user.getUsername();
    }
}
