// Stand-in for the host platform's expression bindings: values bound to identifiers for one evaluation.
package com.torneno.core.expr.bind;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppianBindings {
    private final Map<Id, Value> values = new LinkedHashMap<>();

    public void set(Id id, Value value) {
        values.put(id, value);
    }

    public void set(Domain domain, String key, Value value) {
        set(new Id(domain, key), value);
    }

    public int size() {
        return values.size();
    }

    public Map<Id, Value> asMap() {
        return Collections.unmodifiableMap(values);
    }
}
