// Stand-in for the host platform's expression identifier: a key within a domain.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Objects;

public final class Id implements Serializable {
    private final Domain domain;
    private final String key;

    public Id(Domain domain, String key) {
        this.domain = Objects.requireNonNull(domain);
        this.key = Objects.requireNonNull(key);
    }

    public Domain getDomain() {
        return domain;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Id other && domain == other.domain && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, key);
    }

    @Override
    public String toString() {
        return domain.getName() + "!" + key;
    }
}
