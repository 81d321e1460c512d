// Stand-in for the host platform's design object service contract: export, columns, impact analysis and versions.
package com.torneno.object;

import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AppianObjectEntityService {
    ExportData<?> updateHistoryForExport(String uuid, Long id)
            throws InsufficientPrivilegesException, ObjectNotFoundException;

    PropertiesSubset getColumnsById(Set<Long> ids, PagingInfo pagingInfo, List<String> propertyNames);

    List<?> getForIa(Set<Long> ids);

    Map<String, List<String>> getVersionHistoryByUuids(Set<String> uuids);

    PropertiesSubset queryVersions(Query query);
}
