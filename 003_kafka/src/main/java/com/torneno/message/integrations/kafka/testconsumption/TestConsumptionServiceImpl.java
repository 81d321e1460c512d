/*
 * Starts a short test consumption for a message integration and answers progress, summary and stop
 * queries by UUID. initiateConnection checks the broker, builds and subscribes a consumer, and
 * stores a fresh ConsumptionState in the cache. It then hands a TestConsumptionTask to a thread
 * pool and returns the UUID at once. Later calls read the state back from the cache, so the task
 * and the query methods share progress only through cache entries. Setup failures close the
 * consumer and are rethrown as TestConsumptionException.
 */
package com.torneno.message.integrations.kafka.testconsumption;

import com.torneno.cache.Cache;
import com.torneno.message.integrations.kafka.exceptions.ErrorMessage;
import com.torneno.message.integrations.kafka.exceptions.IntegrationMessageProcessingException;
import com.torneno.message.integrations.kafka.exceptions.TestConsumptionException;
import com.torneno.message.integrations.kafka.model.KafkaConnectedSystemData;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.model.TestConsumptionResultSummary;
import com.torneno.message.integrations.kafka.pipeline.MessageProcessorPipeline;
import com.torneno.message.integrations.kafka.pipeline.MessageProcessorPipelineFactory;
import com.torneno.message.integrations.kafka.services.KafkaConnectedSystemService;
import com.torneno.message.integrations.kafka.services.KafkaTopicService;
import com.torneno.message.integrations.kafka.util.TestConsumptionConsumerUtil;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestConsumptionServiceImpl implements TestConsumptionService {
  private static final Logger LOGGER = LoggerFactory.getLogger(TestConsumptionServiceImpl.class);

  private final KafkaConnectedSystemService kafkaConnectedSystemService;
  private final MessageProcessorPipelineFactory pipelineFactory;
  private final TestConsumptionRequestCache testConsumptionRequestCache;
  private final ExecutorService executorService;

  public TestConsumptionServiceImpl(
      KafkaConnectedSystemService kafkaConnectedSystemService,
      MessageProcessorPipelineFactory pipelineFactory,
      TestConsumptionRequestCache testConsumptionRequestCache) {
    this.kafkaConnectedSystemService = kafkaConnectedSystemService;
    this.pipelineFactory = pipelineFactory;
    this.testConsumptionRequestCache = testConsumptionRequestCache;
    // A cached pool creates threads as needed and reuses idle ones, so each concurrent run gets a
    // thread. The shutdown hook interrupts running tasks when the JVM exits.
    this.executorService = Executors.newCachedThreadPool();
    Runtime.getRuntime()
        .addShutdownHook(
            new Thread(
                () -> {
                  executorService.shutdownNow();
                  LOGGER.info("Test consumption executor service shutdown initiated");
                }));
  }

  @Override
  public String initiateConnection(MessageIntegrationData messageIntegrationData)
      throws TestConsumptionException {
    // Declared outside the try so the catch can close a consumer created before the failure.
    KafkaConsumer<byte[], byte[]> consumer = null;
    try {

      KafkaConnectedSystemData kafkaConnectedSystemData =
          kafkaConnectedSystemService.get(messageIntegrationData.connectedSystemUuid());

      // Make sure the broker is available before starting the consumption.
      checkIfBrokerIsReachable(kafkaConnectedSystemData);

      // Created only after the broker check, so an unreachable broker fails before there is a
      // consumer to close.
      consumer =
          TestConsumptionConsumerUtil.getConsumer(
              kafkaConnectedSystemData, messageIntegrationData);

      consumer.subscribe(messageIntegrationData.topics());

      MessageProcessorPipeline<Object, Object> pipeline =
          pipelineFactory.createPipeline(messageIntegrationData);

      ConsumptionState consumptionState =
          new ConsumptionState(messageIntegrationData.batchingEnabled());
      // The UUID is generated here, not by the caller, and it is the only handle later calls use
      // to find this run.
      String testConsumptionUuid = UUID.randomUUID().toString();
      Cache cache = testConsumptionRequestCache.getCache();

      // The state must be in the cache before the task is submitted. The task reads it on its
      // first loop check and would exit at once if the entry were missing.
      cache.fastPut(testConsumptionUuid, consumptionState);

      TestConsumptionTask testConsumptionTask =
          new TestConsumptionTask(
              testConsumptionUuid, consumer, pipeline, testConsumptionRequestCache);

      // The task takes over the consumer and closes it when it finishes. The task runs on a pool
      // thread, so this method returns before any message is polled.
      executorService.submit(testConsumptionTask);

      return testConsumptionUuid;
    } catch (Exception e) {
      if (consumer != null) {
        consumer.close();
      }
      handleException(e, messageIntegrationData);
      // handleException always throws, so this return only satisfies Java's rule that every path
      // returns.
      return null;
    }
  }

  private void checkIfBrokerIsReachable(KafkaConnectedSystemData kafkaConnectedSystemData)
      throws ExecutionException, InterruptedException, TimeoutException {
    // Listing topics serves only as a reachability probe. The returned list is discarded, and any
    // exception aborts initiateConnection.
    KafkaTopicService.getTopicsFromKafkaConnectedSystem(kafkaConnectedSystemData);
  }

  @Override
  public ConsumptionProgressResponse getProgress(String testConsumptionUuid) {
    Cache cache = testConsumptionRequestCache.getCache();
    ConsumptionState consumptionState = (ConsumptionState) cache.get(testConsumptionUuid);
    // A null state means the UUID is unknown or its entry has expired from the cache.
    if (consumptionState != null) {
      return new ConsumptionProgressResponse(
          consumptionState.getElapsedSeconds(),
          consumptionState.getRemainingSeconds(),
          consumptionState.getMessageCount(),
          consumptionState.getStatus(),
          consumptionState.getErrorDetails());
    }
    return null;
  }

  @Override
  public TestConsumptionResultSummary getResultSummary(String testConsumptionUuid) {
    Cache cache = testConsumptionRequestCache.getCache();
    ConsumptionState consumptionState = (ConsumptionState) cache.get(testConsumptionUuid);
    if (consumptionState != null) {
      return consumptionState.getResultSummary();
    }
    return null;
  }

  @Override
  public boolean stopConsumption(String testConsumptionUuid) {
    Cache cache = testConsumptionRequestCache.getCache();
    ConsumptionState consumptionState = (ConsumptionState) cache.get(testConsumptionUuid);
    if (consumptionState != null) {
      consumptionState.stop();
      // The stopped state is written back because the task reads state only through the cache.
      cache.fastPut(testConsumptionUuid, consumptionState);
    }
    // Returns true even when no state exists for the UUID.
    return true;
  }

  private void handleException(Exception e, MessageIntegrationData data)
      throws TestConsumptionException {
    LOGGER.error("Test consumption failed for message integration data [{}] failed", data, e);
    // A TestConsumptionException passes through unchanged. Connected-system fetch errors and all
    // other exceptions get different error codes, and each keeps the original message.
    if (e instanceof TestConsumptionException) {
      throw (TestConsumptionException) e;
    }

    if (e instanceof IntegrationMessageProcessingException) {
      throw new TestConsumptionException(
          ErrorMessage.TEST_CONSUMPTION_CONSUMER_CONN_SYS_FETCH_FAILURE, e.getMessage());
    }

    throw new TestConsumptionException(
        ErrorMessage.TEST_CONSUMPTION_MSG_PROCESSING_FAILED, e.getMessage());
  }
}
