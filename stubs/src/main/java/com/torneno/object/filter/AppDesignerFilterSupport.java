// Stand-in for the host platform's app designer filter option contract.
package com.torneno.object.filter;

import java.util.List;

public interface AppDesignerFilterSupport {
    Long ALL_OBJECTS_VIEW = 0L;

    boolean isEnabled();

    Long getType();

    String bundleStringKey();

    String filterValue();

    List<Long> supportedContainerTypes();
}
