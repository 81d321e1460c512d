// Stand-in for the host platform's property query result: one map of property values per row.
package com.torneno.common.persistence;

import java.util.List;
import java.util.Map;

public class PropertiesSubset {
    private final List<Map<String, Object>> rows;

    public PropertiesSubset(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
