/*
 * Creates, replaces, starts and closes the groups of ConsumerRunners that belong to each message
 * processing definition. Runners live in a static map keyed by the request's mpdId, so every
 * ConsumerService instance shares them. createConsumers must register a group before
 * startConsumers can run it. Replacing or closing a group also updates the consumer count metrics.
 */
package com.torneno.message.integrations.kafka.consumer;

import com.torneno.message.integrations.kafka.exceptions.ConsumerCreationException;
import com.torneno.message.integrations.kafka.model.ConsumerConfigRequest;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationsMetricsLogger;
import com.torneno.message.integrations.kafka.processor.MessageProcessor;
import com.google.common.annotations.VisibleForTesting;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerService {

  private static final Logger LOG = LoggerFactory.getLogger(ConsumerService.class);

  /**
   * Static and concurrent: one registry for the whole JVM, safe for access from several threads,
   * with each key mapped to a whole list of runners.
   */
  private static final Map<String, List<ConsumerRunner>> CONSUMER_THREADS = new ConcurrentHashMap<>();

  private final KafkaParallelConsumerFactory consumerFactory;

  public ConsumerService(KafkaParallelConsumerFactory consumerFactory) {
    this.consumerFactory = consumerFactory;
  }

  public void createConsumers(ConsumerConfigRequest consumerConfigRequest, MessageProcessor processor) {
    LOG.info("Creating consumer threads for the message processing definition : {}", consumerConfigRequest.groupId());
    try {
      // For example, a consumerCount of 3 builds three runners from the same request and
      // processor. A count of 0 stores an empty list, and startConsumers then only logs that none
      // are available.
      final List<ConsumerRunner> consumers = IntStream
          .range(0, consumerConfigRequest.consumerCount())
          .mapToObj(c -> consumerFactory.createConsumer(consumerConfigRequest, processor))
          .toList();
      // New runners are all built before the old ones close, so a failure during creation leaves
      // the previous group registered and untouched.
      closeExistingConsumersIfAvailable(consumerConfigRequest.mpdId());
      CONSUMER_THREADS.put(consumerConfigRequest.mpdId(), consumers);
    } catch(Exception exception) {
      LOG.error("Failed to create consumer threads for the message processing definition : {}", consumerConfigRequest.mpdId());
      MessageIntegrationsMetricsLogger.incCount(MessageIntegrationMetricsEnum.CONSUMER_CREATION_FAILURE, consumerConfigRequest.mpdId());
      // Any creation failure increments a failure metric and is rethrown wrapped in
      // ConsumerCreationException.
      throw new ConsumerCreationException("Exception occurred during consumer creation", exception);
    }

  }

  public void closeExistingConsumersIfAvailable(String mpdId){
    List<ConsumerRunner> consumerRunners = CONSUMER_THREADS.get(mpdId);
    if (consumerRunners != null && !consumerRunners.isEmpty()) {
      LOG.info("Closing the consumers of the MPD : {}", mpdId);
      for (ConsumerRunner consumerRunner : consumerRunners) {
        consumerRunner.shutdown();
      }
      // Topics and group id are taken from the first runner, which is valid because all runners in
      // a list come from one request. Three runners lower the gauge by 3.0.
      MessageIntegrationsMetricsLogger.decConsumersCount(consumerRunners.get(0).getTopicList(),
              consumerRunners.get(0).getConsGroupId(),
              mpdId,
              (double) consumerRunners.size());
      CONSUMER_THREADS.remove(mpdId);
    }
  }

  public void startConsumers(String mpdUuid) {
    LOG.info("Starting the consumers of the MPD : {}", mpdUuid);
    // Throws IllegalArgumentException when the id was never registered or has already been closed.
    List<ConsumerRunner> consumerRunners = getConsumersElseThrow(mpdUuid);
    if (consumerRunners !=  null && !consumerRunners.isEmpty()) {
      for (ConsumerRunner consumer: consumerRunners) {
        // Runs each runner on the calling thread, one after another.
        consumer.run();
      }
      MessageIntegrationsMetricsLogger.incConsumersCount(consumerRunners.get(0).getTopicList(),
              consumerRunners.get(0).getConsGroupId(),
              mpdUuid,
              (double) consumerRunners.size());
    } else {
      LOG.info("No consumers available for MPD : {}", mpdUuid);
    }
  }

  @VisibleForTesting
  protected List<ConsumerRunner> getConsumersElseThrow(String mpdUuid){
    return Optional.ofNullable(CONSUMER_THREADS.get(mpdUuid)).orElseThrow(() -> new IllegalArgumentException("Invalid message processing definition uuid"));
  }

  /**
   * Returns the live static map, not a copy, so callers see and can change the shared registry.
   */
  public Map<String, List<ConsumerRunner>> getConsumerThreads(){
    return CONSUMER_THREADS;
  }
}
