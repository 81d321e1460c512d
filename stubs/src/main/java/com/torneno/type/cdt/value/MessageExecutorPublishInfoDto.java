// Stand-in for the host platform's message executor publish info value: status, update time and updater.
package com.torneno.type.cdt.value;

import java.sql.Timestamp;

public class MessageExecutorPublishInfoDto {
    private String status;
    private Timestamp updatedTs;
    private String updatedByUsername;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Timestamp getUpdatedTs() {
        return updatedTs;
    }

    public void setUpdatedTs(Timestamp updatedTs) {
        this.updatedTs = updatedTs;
    }

    public String getUpdatedByUsername() {
        return updatedByUsername;
    }

    public void setUpdatedByUsername(String updatedByUsername) {
        this.updatedByUsername = updatedByUsername;
    }
}
