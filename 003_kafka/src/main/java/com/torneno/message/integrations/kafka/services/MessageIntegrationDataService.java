package com.torneno.message.integrations.kafka.services;

import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;

import java.util.List;

/**
 * Store of integration settings and status, keyed by integration uuid. In the implementation here,
 * status updates log failures instead of throwing, so callers cannot tell whether a write landed.
 */
public interface MessageIntegrationDataService {
  /**
   * Returns the message integration data for the integration uuid.
   * @param integrationUuid: uuid of the integration
   * @return MessageIntegrationData
   */
  MessageIntegrationData get(String integrationUuid);
  /**
   * Returns the message integration data of all active integrations.
   */
  List<MessageIntegrationData> getAllActive();

  /**
   * Updates the running status for the given integration uuid
   */
  void updateRunningStatus(String integrationUuid, RunningStatus status);

  /**
   * Updates the publish status and running status for the given integration uuid
   */
  void updatePublishAndRunningStatus(String integrationUuid, PublishStatus publishStatus, RunningStatus runningStatus);
}
