/*
 * Declares read and delete operations on message executor history rows, found either by executor
 * id or by uuid. The uuid-based methods cover paged listing, a map from history id to version
 * number, the list of ids and the newest row. It carries the same DESIGNER role annotation, with
 * system admins allowed.
 */
package com.torneno.message.integrations.kafka.designobject.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorHistoryEntity;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.List;
import java.util.Map;

@AuthzTargetInterface
@RequiresRole(value=SystemRole.DESIGNER, allowForSysAdmins=true)
public interface MessageExecutorHistoryDao extends SpringDao<MessageExecutorHistoryEntity, Long> {

    List<MessageExecutorHistoryEntity> getAllByMessageExecutorId(Long id);

    List<MessageExecutorHistoryEntity> getAllByUuidWithPaging(String uuid, PagingInfo pagingInfo);

    Map<Long, Integer> getVersionIdToVersionNumMapping(String uuid);

    List<Long> getAllIdsByUuid(String uuid);

    MessageExecutorHistoryEntity getLatestByUuid(String uuid);

    void deleteByMessageExecutorId(Long messageExecutorId);

}
