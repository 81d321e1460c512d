/*
 * When the bean is initialized and the message processor feature toggle is on, makes sure the
 * internal integrations topic exists. It then starts one consumer on that topic and passes its
 * records to an IntegrationMessageProcessor backed by the request processor. Topic creation comes
 * first because the consumer subscribes to that topic. A failure in either step is logged and
 * rethrown as MessageIntegrationRuntimeException with a step-specific error code, which aborts the
 * bean's initialization. The consumer is registered under INTEGRATIONS_TOPIC_ID, the same key the
 * shutdown manager checks to skip its status update.
 */
package com.torneno.message.integrations.kafka.startup;

import static com.torneno.message.integrations.MessageIntegrationConstants.INTEGRATIONS_TOPIC;
import static com.torneno.message.integrations.MessageIntegrationConstants.MSG_INTEGRATION_CONSUMER_CLIENT_ID_BASE;
import static com.torneno.message.integrations.MessageIntegrationsFeatureToggleSpringConfig.MSG_PROCESSOR_FT_KEY;

import com.appian.komodo.topology.KafkaTopology;
import com.appian.komodo.util.kafka.KafkaUtils;
import com.appian.komodo.util.kafka.TopicManager;
import com.torneno.features.FeatureToggleClient;
import com.torneno.message.integrations.kafka.consumer.ConsumerService;
import com.torneno.message.integrations.kafka.exceptions.ErrorMessage;
import com.torneno.message.integrations.kafka.exceptions.MessageIntegrationRuntimeException;
import com.torneno.message.integrations.kafka.model.ConsumerConfigRequest;
import com.torneno.message.integrations.kafka.model.KafkaConnectedSystemData;
import com.torneno.message.integrations.kafka.model.PlainTextAuthenticationConfig;
import com.torneno.message.integrations.kafka.processor.IntegrationMessageProcessor;
import com.torneno.message.integrations.kafka.services.IntegrationRequestProcessor;

import java.util.Collections;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.apache.kafka.clients.consumer.OffsetResetStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageIntegrationsKafkaInitializer {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(MessageIntegrationsKafkaInitializer.class);

  /**
   * Key for the internal consumer inside the consumer service. It is not the topic name, which is
   * INTEGRATIONS_TOPIC.
   */
  public static final String INTEGRATIONS_TOPIC_ID = "message.integrations_1";

  /**
   * A random UUID is appended on each startup, so every process instance gets its own consumer
   * group and receives every record on the topic instead of sharing partitions.
   */
  public static final String INTEGRATIONS_TOPIC_GROUP_ID_PREFIX =
      "message.integrations_group_";
  public static final String INTERNAL_CONSUMER = "INTERNAL-CONSUMER-";

  private final TopicManager topicManager;
  private final FeatureToggleClient featureToggleClient;
  private final KafkaTopology topologySettings;
  private final ConsumerService consumerService;
  private final IntegrationRequestProcessor processorService;

  public MessageIntegrationsKafkaInitializer(
      TopicManager topicManager,
      FeatureToggleClient featureToggleClient,
      KafkaTopology topologySettings,
      ConsumerService consumerService,
      IntegrationRequestProcessor processorService) {
    this.topicManager = topicManager;
    this.featureToggleClient = featureToggleClient;
    this.topologySettings = topologySettings;
    this.consumerService = consumerService;
    this.processorService = processorService;
  }

  @PostConstruct
  public void init() {
    if (!featureToggleClient.isFeatureEnabled(MSG_PROCESSOR_FT_KEY)) {
      return;
    }
    initMessageIntegrationsConsumer();
  }

  public void initMessageIntegrationsConsumer() {
    // Create a topic for consuming messages for Message Integrations
    try {
      // Any exception here stops initialization before a consumer is built.
      topicManager.ensureAvailable(INTEGRATIONS_TOPIC, 1);
      LOGGER.info("message.integrations Topic creation success");
    } catch (Exception e) {
      LOGGER.error("message.integrations Topic creation failed", e);
      throw new MessageIntegrationRuntimeException(ErrorMessage.INTEGRATION_TOPIC_CREATION_FAILED);
    }
    // Create a listener for the topic for consuming messages for Message Integrations
    try {
      String bootstrapServers = KafkaUtils.getBootstrapServers(topologySettings);
      // Connects to the brokers taken from the platform topology, using a
      // PlainTextAuthenticationConfig rather than a user connected system's settings.
      KafkaConnectedSystemData csData =
          new KafkaConnectedSystemData(
              bootstrapServers, new PlainTextAuthenticationConfig());
      // The group id and client id each get a fresh random UUID, and offset reset is LATEST. With
      // a new group, the consumer therefore starts at the end of the topic and does not replay
      // records written before this start.
      ConsumerConfigRequest request =
          new ConsumerConfigRequest(
              csData,
              INTEGRATIONS_TOPIC_ID,
              Collections.singletonList(INTEGRATIONS_TOPIC),
              INTEGRATIONS_TOPIC_GROUP_ID_PREFIX + UUID.randomUUID(),
              MSG_INTEGRATION_CONSUMER_CLIENT_ID_BASE + INTERNAL_CONSUMER + UUID.randomUUID(),
              OffsetResetStrategy.LATEST.toString(),
              true,
              1);

      consumerService.createConsumers(request, new IntegrationMessageProcessor(processorService));
      // Starting is keyed by the id given in the request, so createConsumers must run first.
      consumerService.startConsumers(INTEGRATIONS_TOPIC_ID);

    } catch (Exception e) {
      LOGGER.error(" Listener creation failed for topic message.integrations", e);
      throw new MessageIntegrationRuntimeException(
          ErrorMessage.INTEGRATION_LISTENER_CREATION_FAILED);
    }
  }
}
