/*
 * Declares topic persistence for message executors: fetching one topic of an executor, wrapped in
 * an Optional that is empty when none exists, and deleting every topic of an executor. It carries
 * the DESIGNER role annotation, with system admins allowed.
 */
package com.torneno.message.integrations.kafka.designobject.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorTopicEntity;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.Optional;

@AuthzTargetInterface
@RequiresRole(value=SystemRole.DESIGNER, allowForSysAdmins=true)
public interface MessageExecutorTopicDao  extends SpringDao<MessageExecutorTopicEntity, Long> {


  Optional<MessageExecutorTopicEntity> getFirstTopicByMsgExecutorId(Long executorId);


  void deleteByExecutorId(Long executorId);
}
