// Stand-in for the host platform's audit info: who created and last updated a row, and when.
package com.torneno.common.persistence;

import com.torneno.security.user.UserRef;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

@Embeddable
public class AuditInfo {
    private Timestamp createdTs;
    private Long createdBy;
    private Timestamp updatedTs;
    private Long updatedBy;

    protected AuditInfo() {
    }

    public AuditInfo(Timestamp createdTs, Long createdBy, Timestamp updatedTs, Long updatedBy) {
        this.createdTs = createdTs;
        this.createdBy = createdBy;
        this.updatedTs = updatedTs;
        this.updatedBy = updatedBy;
    }

    public AuditInfo updated(Timestamp ts, Long userId) {
        return new AuditInfo(createdTs, createdBy, ts, userId);
    }

    public Timestamp getCreatedTs() {
        return createdTs;
    }

    public Timestamp getUpdatedTs() {
        return updatedTs;
    }

    public UserRef getUpdatedBy() {
        return updatedBy == null ? null : new UserRef(updatedBy, null, null);
    }
}
