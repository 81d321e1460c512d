/*
 * Defines the data contract for message executor design objects: reads by id or uuid, saving,
 * publish and running status changes, history lookups, deletion and a name uniqueness check. It
 * combines the generic entity, design-object and conflict detection service contracts, keyed by
 * Long ids.
 */
package com.torneno.message.integrations.kafka.designobject.services;

import com.torneno.common.service.ConflictDetectionService;
import com.torneno.common.service.EntityService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorHistoryEntity;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorTopicEntity;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;
import com.torneno.object.AppianObjectEntityService;

import java.util.List;
import java.util.Optional;

public interface MessageExecutorDataService extends EntityService<MessageExecutorEntity, Long>, AppianObjectEntityService,
        ConflictDetectionService<MessageExecutorEntity> {

    /**
     * Subsystem label that the implementation passes to every metric it records.
     */
    String MESSAGE_EXECUTOR_SUBSYSTEM = "messageExecutor";

    @Override
    MessageExecutorEntity get(Long id);

    MessageExecutorEntity getByUuid(String uuid);

    List<MessageExecutorEntity> getAllActive();

    Long createOrUpdate(MessageExecutorEntity messageExecutorEntity)
            throws InsufficientPrivilegesException, ObjectNotFoundException;

    void updatePublishStatus(String uuid, PublishStatus status);

    void updateRunningStatus(String uuid, RunningStatus status);

    void updatePublishAndRunningStatus(String uuid, PublishStatus publishStatus, RunningStatus runningStatus);

    List<MessageExecutorHistoryEntity> getHistoricalVersionsByMessageExecutorId(Long id);

    /**
     * versionNumber is one-based and must be positive; the result is null when no history row
     * exists at that position.
     */
    MessageExecutorHistoryEntity getHistoricalVersionByUuid(String uuid, Integer versionNumber)
            throws InsufficientPrivilegesException;

    @Override
    void delete(Long id);

    void deleteAll();

    MessageExecutorHistoryEntity getLatestHistoricalVersion(String uuid);

    Optional<MessageExecutorTopicEntity> getFirstTopicByExecutorId(Long executorId);

    /**
     * True when no executor holds the name, or when the executor that holds it has the given uuid.
     */
    boolean isNameUnique(String name, String uuid);
}
