// Stand-in for the host platform's contract of a stored design object with uuid, audit info and role map.
package com.torneno.common.persistence;

import com.torneno.security.acl.RoleMap;

import java.io.Serializable;

public interface SecuredEntity {
    Serializable getId();

    String getUuid();

    void setUuid(String uuid);

    AuditInfo getAuditInfo();

    void setAuditInfo(AuditInfo auditInfo);

    RoleMap getRoleMap();

    void setRoleMap(RoleMap roleMap);
}
