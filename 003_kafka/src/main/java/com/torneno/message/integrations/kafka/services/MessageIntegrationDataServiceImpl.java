/*
 * Adapts the message executor data service to MessageIntegrationData, running every call through
 * SpringSecurityContextHelper.runAsAdmin. Reads convert each entity with
 * MessageExecutorEntityToIntegrationDataMapper and let exceptions reach the caller. Both status
 * updates catch any exception and only log it at warn level, so a failed status write never
 * interrupts the caller's flow.
 */
package com.torneno.message.integrations.kafka.services;

import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.util.MessageExecutorEntityToIntegrationDataMapper;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageIntegrationDataServiceImpl implements MessageIntegrationDataService {
  private static final Logger LOGGER = LoggerFactory.getLogger(MessageIntegrationDataServiceImpl.class);
  private final MessageExecutorDataService messageExecutorDataService;

  public MessageIntegrationDataServiceImpl(final MessageExecutorDataService messageExecutorDataService) {
    this.messageExecutorDataService = messageExecutorDataService;
  }
  @Override
  public MessageIntegrationData get(String integrationUuid) {
    MessageExecutorEntity entity = SpringSecurityContextHelper.runAsAdmin(
        () -> this.messageExecutorDataService.getByUuid(integrationUuid)
    );

    return MessageExecutorEntityToIntegrationDataMapper.map(entity);
  }

  @Override
  public List<MessageIntegrationData> getAllActive() {
    // Stream.toList returns an unmodifiable list, so callers cannot add to or remove from the
    // result.
    return SpringSecurityContextHelper.runAsAdmin(
        this.messageExecutorDataService::getAllActive
    ).stream().map(MessageExecutorEntityToIntegrationDataMapper::map).toList();
  }

  @Override
  public void updateRunningStatus(String integrationUuid, RunningStatus status) {
    // Failures are logged and swallowed; the caller gets no signal that the status was not stored.
    try {
      SpringSecurityContextHelper.runAsAdmin(() -> {
        this.messageExecutorDataService
            .updateRunningStatus(integrationUuid, status);
      });
    }
    catch (Exception ex) {
      LOGGER.warn("Exception when updating running status to [{}] for integration uuid [{}]", status, integrationUuid, ex);
    }
  }

  @Override
  public void updatePublishAndRunningStatus(String integrationUuid, PublishStatus publishStatus, RunningStatus runningStatus) {
    // Follows the same swallow-and-warn rule as updateRunningStatus, so callers that use this
    // implementation carry on even if their status writes fail.
    try {
      SpringSecurityContextHelper.runAsAdmin(() -> {
        this.messageExecutorDataService
            .updatePublishAndRunningStatus(integrationUuid, publishStatus, runningStatus);
      });
    }catch (Exception ex) {
      LOGGER.warn("Exception when updating Publish and Running status to [{}, {}] " +
          "for integration uuid [{}]", publishStatus, runningStatus, integrationUuid, ex);
    }
  }
}
