/*
 * Declares persistence operations for message executor entities keyed by Long, on top of the
 * generic Spring DAO and role-map DAO operations. The interface is annotated as requiring the
 * DESIGNER role, with allowForSysAdmins set. Lookups go by uuid, by publish status or from name to
 * uuid. Updates set the publish status or the running status of the executor with a given uuid.
 */
package com.torneno.message.integrations.kafka.designobject.persistence;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.SpringDao;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;

@AuthzTargetInterface
@RequiresRole(value=SystemRole.DESIGNER, allowForSysAdmins=true)
public interface MessageExecutorDao  extends SpringDao<MessageExecutorEntity, Long>, GenericDaoWithRoleMap<MessageExecutorEntity, Long> {

    MessageExecutorEntity getByUuid(String uuid);

    List<MessageExecutorEntity> getAllByPublishStatus(PublishStatus publishStatus);

    void updatePublishStatus(String uuid, PublishStatus publishStatus);

    void updateRunningStatus(String uuid, RunningStatus runningStatus);

    void lock(Long lockId);

    String getUuidByName(String name);
}
