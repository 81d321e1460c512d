package com.torneno.message.integrations.kafka.services;

import com.torneno.message.integrations.model.IntegrationRequest;

/**
 * Starts or stops an integration's consumers, either from a single request or from every stored
 * active integration.
 */
public interface IntegrationRequestProcessor {

  /**
   * Process the integration request based on the integration status.
   * ACTIVATION_IN_PROGRESS -> Start consumers
   * DEACTIVATION_IN_PROGRESS -> Stop consumers
   *
   * @param integrationRequest: To process
   */
  void process(IntegrationRequest integrationRequest);

  /**
   * Process all the active integrations.
   */
  void processActiveIntegrations();
}
