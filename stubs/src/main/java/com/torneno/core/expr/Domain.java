// Stand-in for the host platform's expression domains: each domain is one top-level variable of the expression language.
package com.torneno.core.expr;

public enum Domain {
    MSG("msg"),
    ENVIRONMENT("env"),
    SYS("fn");

    private final String name;

    Domain(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDomain(Domain other) {
        return this == other;
    }
}
