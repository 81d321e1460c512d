/*
 * Registers a JVM shutdown hook that, when the process exits, closes every Kafka consumer group
 * the consumer service tracks and marks each user integration as not running. The hook is added in
 * the constructor, so creating this object is all it takes to arm it. For each integration, the
 * close and the status update sit in separate try blocks. A failure is logged and the loop moves
 * on to the next key. The internal integrations-topic consumer is closed but gets no status
 * update.
 */
package com.torneno.message.integrations.kafka.shutdown;

import com.torneno.message.integrations.kafka.consumer.ConsumerRunner;
import com.torneno.message.integrations.kafka.consumer.ConsumerService;
import com.torneno.message.integrations.kafka.services.MessageIntegrationDataService;
import com.torneno.message.integrations.kafka.startup.MessageIntegrationsKafkaInitializer;
import com.torneno.message.integrations.model.RunningStatus;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageIntegrationsKafkaShutdownManager {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(MessageIntegrationsKafkaShutdownManager.class);

  private final ConsumerService consumerService;
  private final MessageIntegrationDataService messageIntegrationDataService;

  public MessageIntegrationsKafkaShutdownManager(
      ConsumerService consumerService,
      MessageIntegrationDataService messageIntegrationDataService) {
    this.consumerService = consumerService;
    this.messageIntegrationDataService = messageIntegrationDataService;
    Runtime.getRuntime().addShutdownHook(new Thread(this::cleanUp));
  }

  void cleanUp() {
    Map<String, List<ConsumerRunner>> consumerThreads = consumerService.getConsumerThreads();
    // A null or empty map means no consumers were started, so there is nothing to close or mark.
    if (consumerThreads == null || consumerThreads.isEmpty()) {
      LOGGER.info("Consumer threads are empty");
      return;
    }
    consumerThreads.keySet().forEach(this::closeConsumerAndUpdateStatus);
  }

  private void closeConsumerAndUpdateStatus(String integrationUuid) {
    try {
      consumerService.closeExistingConsumersIfAvailable(integrationUuid);
    } catch (Exception e) {
      LOGGER.error("Closing consumer failed for Integration uuid [{}]", integrationUuid, e);
    }

    // The internal topic consumer has no stored integration record, so it returns here before the
    // status update. The id match ignores case.
    if (integrationUuid.equalsIgnoreCase(
        MessageIntegrationsKafkaInitializer.INTEGRATIONS_TOPIC_ID)) {
      LOGGER.info("Consumers closed  for Integration uuid [{}]", integrationUuid);
      return;
    }

    try {
      messageIntegrationDataService.updateRunningStatus(
          integrationUuid, RunningStatus.NOT_RUNNING);
    } catch (Exception e) {
      LOGGER.error(
          "Updating integration running status failed for Integration uuid [{}]",
          integrationUuid,
          e);
    }

    LOGGER.info(
        "Consumers closed and status updated to [{}] for Integration uuid [{}]",
        RunningStatus.NOT_RUNNING,
        integrationUuid);
  }
}
