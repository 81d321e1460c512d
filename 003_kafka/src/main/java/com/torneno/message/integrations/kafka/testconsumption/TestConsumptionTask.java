/*
 * Polls one test consumption's consumer and stops when the cached state says so, time runs out or
 * enough messages have been polled. Each non-empty batch goes through the pipeline, and
 * serializable results are recorded in the cached state. Every loop check reads the latest cached
 * state instead of a local copy, so a stop request made elsewhere is seen on the next iteration.
 * On exit, whether normal or by exception, the state is marked stopped and written back, and the
 * consumer is woken and closed.
 */
package com.torneno.message.integrations.kafka.testconsumption;

import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.TEST_MSG_CONS_MAX_NUM_OF_MSGS;
import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.TEST_MSG_CONS_POLL_DURATION_SECS;

import com.torneno.message.integrations.kafka.model.MessageTestResult;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;
import com.torneno.message.integrations.kafka.pipeline.MessageProcessorPipeline;
import com.google.common.collect.Streams;

import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestConsumptionTask implements Runnable {
  private static final Logger LOGGER = LoggerFactory.getLogger(TestConsumptionTask.class);

  private final String testConsumptionUuid;
  private final KafkaConsumer<byte[], byte[]> consumer;
  private final MessageProcessorPipeline<Object, Object> pipeline;
  private final TestConsumptionRequestCache testConsumptionRequestCache;

  public TestConsumptionTask(
      String testConsumptionUuid,
      KafkaConsumer<byte[], byte[]> consumer,
      MessageProcessorPipeline<Object, Object> pipeline,
      TestConsumptionRequestCache testConsumptionRequestCache) {
    this.testConsumptionUuid = testConsumptionUuid;
    this.consumer = consumer;
    this.pipeline = pipeline;
    this.testConsumptionRequestCache = testConsumptionRequestCache;
  }

  @Override
  public void run() {
    ConsumptionState consumptionState = getLatestState();
    try {
      // Each check reads the cache, so a missing or expired entry also ends the loop.
      while (shouldContinue()) {
        // The poll blocks for up to the configured seconds, which bounds how long a stop request
        // or an expired time limit can go unnoticed.
        ConsumerRecords<byte[], byte[]> records = consumer.poll(Duration.ofSeconds(TEST_MSG_CONS_POLL_DURATION_SECS));

        if (records.isEmpty()) {
          // Empty polls skip processing and cache writes but still recheck the stop conditions.
          continue;
        }
        List<KafkaMessageContext<Object, Object>> msgContexts =
            this.pipeline.process(Streams.stream(records.iterator()), true);
        if (msgContexts != null && !msgContexts.isEmpty()) {
          // Re-read, so that a stop requested during the poll is kept when the state is written
          // back.
          consumptionState = Objects.requireNonNullElse(getLatestState(), consumptionState);
          // createIfSerializable returns null for results that cannot be stored, and those are
          // dropped before being added.
          consumptionState.addResults(
              msgContexts.stream()
                  .map(MessageTestResult::createIfSerializable)
                  .filter(Objects::nonNull)
                  .collect(Collectors.toUnmodifiableList()));
          testConsumptionRequestCache.getCache().fastPut(testConsumptionUuid, consumptionState);
        }
      }
    } catch (Exception e) {
      // Stores the error text so progress queries report INTERRUPTED with details. The exception
      // is not rethrown.
      consumptionState.markAsInterrupted(e.getMessage());
      LOGGER.error("MSG_EXECUTOR_TEST_CONSUMPTION Error during polling", e);
    } finally {
      stop(consumptionState);
      // The final write comes last, so progress queries see the run as stopped.
      testConsumptionRequestCache.getCache().fastPut(testConsumptionUuid, consumptionState);
    }
  }

  private boolean shouldContinue() {
    ConsumptionState state = getLatestState();
    return state != null
        && state.isActive()
        && state.getRemainingSeconds() > 0
        && state.getMessageCount() < TEST_MSG_CONS_MAX_NUM_OF_MSGS;
  }

  private ConsumptionState getLatestState() {
    return (ConsumptionState) testConsumptionRequestCache.getCache().get(testConsumptionUuid);
  }

  private void stop(ConsumptionState state) {
    if (state != null) {
      state.stop();
    }

    if (consumer != null) {
      try {
        // wakeup aborts a poll that is still blocked before close runs. Close errors are only
        // logged, so the cache write after this call still happens.
        consumer.wakeup();
        consumer.close();
      } catch (Exception e) {
        LOGGER.warn("MSG_EXECUTOR_TEST_CONSUMPTION Error while closing Kafka consumer", e);
      }
    }
  }
}
