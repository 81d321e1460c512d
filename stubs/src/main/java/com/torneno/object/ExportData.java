// Stand-in for the host platform's export bundle: the object, its version uuid, version history and role map.
package com.torneno.object;

import com.torneno.object.versions.DesignObjectVersion;
import com.torneno.security.acl.RoleMap;

import java.util.List;

public class ExportData<T> {
    private final T object;
    private final String versionUuid;
    private final List<DesignObjectVersion> history;
    private final RoleMap roleMap;

    public ExportData(T object, String versionUuid, List<DesignObjectVersion> history, RoleMap roleMap) {
        this.object = object;
        this.versionUuid = versionUuid;
        this.history = history;
        this.roleMap = roleMap;
    }

    public T getObject() {
        return object;
    }

    public String getVersionUuid() {
        return versionUuid;
    }

    public List<DesignObjectVersion> getHistory() {
        return history;
    }

    public RoleMap getRoleMap() {
        return roleMap;
    }
}
