// Stand-in for the host platform's object query configuration: the names of its shared filter visitors.
package com.torneno.object.query;

public final class ObjectQuerySpringConfig {
    public static final String FILTER_VISITOR_COMMON = "filterVisitorCommon";

    private ObjectQuerySpringConfig() {
    }
}
