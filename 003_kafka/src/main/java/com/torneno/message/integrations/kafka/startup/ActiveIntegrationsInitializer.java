/*
 * When the bean is initialized, and only if the message processor feature toggle is on, asks the
 * request processor to create consumers for integrations that are already active. With the toggle
 * off, init returns without creating anything.
 */
package com.torneno.message.integrations.kafka.startup;

import static com.torneno.message.integrations.MessageIntegrationsFeatureToggleSpringConfig.MSG_PROCESSOR_FT_KEY;

import com.torneno.features.FeatureToggleClient;
import com.torneno.message.integrations.kafka.services.IntegrationRequestProcessor;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveIntegrationsInitializer {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(ActiveIntegrationsInitializer.class);

  private final IntegrationRequestProcessor integrationRequestProcessor;
  private final FeatureToggleClient featureToggleClient;

  public ActiveIntegrationsInitializer(
      IntegrationRequestProcessor integrationRequestProcessor,
      FeatureToggleClient featureToggleClient) {
    this.integrationRequestProcessor = integrationRequestProcessor;
    this.featureToggleClient = featureToggleClient;
  }

  @PostConstruct
  public void init() {
    // The toggle is read once, at startup. Turning it on later does not rerun this method.
    if (!featureToggleClient.isFeatureEnabled(MSG_PROCESSOR_FT_KEY)) {
      return;
    }
    LOGGER.info("Creating consumers for active message integrations");
    integrationRequestProcessor.processActiveIntegrations();
  }
}
