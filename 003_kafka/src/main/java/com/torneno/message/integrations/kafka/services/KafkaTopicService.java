/*
 * Lists the non-internal topic names of a Kafka broker and also serves as a reachability probe for
 * it. The static method builds admin client properties from the bootstrap servers plus the auth
 * config and asks for topic names within a 15 second limit. It turns a null result or a Kafka
 * client error into BROKER_UNREACHABLE and an empty list into NO_TOPIC_FOUND. The instance method
 * first resolves the connected system by uuid.
 */
package com.torneno.message.integrations.kafka.services;

import com.torneno.message.integrations.exceptions.ConnectedSystemNotFoundException;
import com.torneno.message.integrations.exceptions.ErrorMessage;
import com.torneno.message.integrations.exceptions.MessageExecutorRuntimeException;
import com.torneno.message.integrations.kafka.model.KafkaConnectedSystemData;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.ListTopicsOptions;
import org.apache.kafka.clients.admin.ListTopicsResult;
import org.apache.kafka.common.KafkaException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaTopicService {
  private static final Logger LOGGER = LoggerFactory.getLogger(KafkaTopicService.class);

  /**
   * Used both as the request's own timeout and as the wait on the future, so a call blocks for
   * about 15 seconds at most before a TimeoutException.
   */
  private static final Integer TIMEOUT_LIMIT_MS = 15_000;
  private final KafkaConnectedSystemService connectedSystemService;

  public KafkaTopicService(
      KafkaConnectedSystemService connectedSystemService
  ) {

    this.connectedSystemService = connectedSystemService;
  }

  public Set<String> getTopicsFromKafkaCsUuid(String kafkaCsUuid) throws ExecutionException, InterruptedException,
                                                                         TimeoutException, ConnectedSystemNotFoundException {
    KafkaConnectedSystemData kafkaConnectedSystemData = connectedSystemService.get(kafkaCsUuid);
    // Guards against a connected system service implementation that returns null instead of
    // throwing.
    if (kafkaConnectedSystemData == null) {
      throw new ConnectedSystemNotFoundException(kafkaCsUuid);
    }
    return getTopicsFromKafkaConnectedSystem(kafkaConnectedSystemData);
  }

  public static Set<String> getTopicsFromKafkaConnectedSystem(KafkaConnectedSystemData kafkaConnectedSystemData)
      throws ExecutionException, InterruptedException, TimeoutException {
    Properties kafkaProps = new Properties();
    kafkaProps.put("bootstrap.servers", kafkaConnectedSystemData.bootstrapServers());
    kafkaConnectedSystemData.authenticationConfig().applyProperties(kafkaProps);

    // try-with-resources closes the admin client on every path, including the exceptions thrown
    // inside the block.
    try (AdminClient adminClient = AdminClient.create(kafkaProps)) {
      ListTopicsResult listTopicsResult =
          adminClient.listTopics(new ListTopicsOptions()
              .timeoutMs(TIMEOUT_LIMIT_MS)
              .listInternal(false));

      Set<String> topicNames =
          listTopicsResult.names().get(TIMEOUT_LIMIT_MS, TimeUnit.MILLISECONDS);

      if (topicNames == null) {
        throw new MessageExecutorRuntimeException(ErrorMessage.BROKER_UNREACHABLE);
      }

      if (topicNames.isEmpty()) {
        throw new MessageExecutorRuntimeException(ErrorMessage.NO_TOPIC_FOUND);
      }

      return topicNames;
    } catch (KafkaException e) {
      LOGGER.error(e.getMessage(), e);
      throw new MessageExecutorRuntimeException(ErrorMessage.BROKER_UNREACHABLE);
    }
  }
}
