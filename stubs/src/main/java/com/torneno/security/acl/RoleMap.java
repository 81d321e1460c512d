// Stand-in for the host platform's role map: the users holding each role, immutable, stored as one text column.
package com.torneno.security.acl;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.persistence.AttributeConverter;

public final class RoleMap {
    private final Map<String, Set<String>> usersByRole;

    private RoleMap(Map<String, Set<String>> usersByRole) {
        this.usersByRole = usersByRole;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(RoleMap roleMap) {
        Builder builder = new Builder();
        roleMap.usersByRole.forEach((role, users) -> builder.addUsers(new Role(role), users));
        return builder;
    }

    public Set<String> getUsers(Role role) {
        return usersByRole.getOrDefault(role.getName(), Collections.emptySet());
    }

    /** A copy with every user name replaced through the mapping. */
    public RoleMap mapUsers(UnaryOperator<String> mapping) {
        Builder builder = new Builder();
        usersByRole.forEach((role, users) ->
                builder.addUsers(new Role(role), users.stream().map(mapping).toList()));
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoleMap && ((RoleMap) o).usersByRole.equals(usersByRole);
    }

    @Override
    public int hashCode() {
        return usersByRole.hashCode();
    }

    @Override
    public String toString() {
        return usersByRole.entrySet().stream()
                .map(e -> e.getKey() + "=" + String.join(",", e.getValue()))
                .collect(Collectors.joining(";"));
    }

    public static final class Builder {
        private final Map<String, Set<String>> usersByRole = new TreeMap<>();

        public Builder addUser(Role role, String user) {
            usersByRole.computeIfAbsent(role.getName(), r -> new TreeSet<>()).add(user);
            return this;
        }

        public Builder addUsers(Role role, Collection<String> users) {
            users.forEach(user -> addUser(role, user));
            return this;
        }

        public Builder removeUser(Role role, String user) {
            Set<String> users = usersByRole.get(role.getName());
            if (users != null) {
                users.remove(user);
            }
            return this;
        }

        public RoleMap build() {
            Map<String, Set<String>> copy = new TreeMap<>();
            usersByRole.forEach((role, users) -> {
                if (!users.isEmpty()) {
                    copy.put(role, Collections.unmodifiableSet(new TreeSet<>(users)));
                }
            });
            return new RoleMap(Collections.unmodifiableMap(copy));
        }
    }

    /** Stores a role map as "role=user,user;role=user". */
    public static class Converter implements AttributeConverter<RoleMap, String> {
        @Override
        public String convertToDatabaseColumn(RoleMap roleMap) {
            return roleMap == null ? null : roleMap.toString();
        }

        @Override
        public RoleMap convertToEntityAttribute(String text) {
            if (text == null) {
                return null;
            }
            Builder builder = new Builder();
            for (String entry : text.split(";")) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    for (String user : entry.substring(eq + 1).split(",")) {
                        builder.addUser(new Role(entry.substring(0, eq)), user);
                    }
                }
            }
            return builder.build();
        }
    }
}
