/*
 * Wraps one parallel stream processor as a Runnable that subscribes to the request's topics and
 * passes each poll context to a MessageProcessor. Errors from a single processing call are logged
 * and dropped. A failure while subscribing or starting the poll marks the integration, keyed by
 * the request's mpdId, as CONSUMER_ERROR and NOT_RUNNING. ConsumerService calls run to start the
 * runner and shutdown to close it, and reads the topic and group getters for its metrics.
 */
package com.torneno.message.integrations.kafka.consumer;

import com.torneno.message.integrations.kafka.model.ConsumerConfigRequest;
import com.torneno.message.integrations.kafka.processor.MessageProcessor;
import com.torneno.message.integrations.kafka.services.MessageIntegrationDataService;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;

import io.confluent.parallelconsumer.ParallelStreamProcessor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerRunner implements Runnable {

  private static final Logger LOG = LoggerFactory.getLogger(ConsumerRunner.class);
  private final ParallelStreamProcessor<byte[], byte[]> parallelConsumer;
  private final List<String> topicList;
  private final MessageProcessor processor;
  private final String consGroupId;
  private final MessageIntegrationDataService messageIntegrationDataService;

  /**
   * Holds the request's mpdId, the key used to update the integration's status when the consumer
   * fails.
   */
  private final String integrationUuid;

  public ConsumerRunner(ParallelStreamProcessor<byte[], byte[]> parallelConsumer, MessageProcessor processor,
                        MessageIntegrationDataService messageIntegrationDataService, ConsumerConfigRequest consumerConfigRequest) {
    this.parallelConsumer = parallelConsumer;
    this.topicList = consumerConfigRequest.topicList();
    this.processor = processor;
    this.messageIntegrationDataService = messageIntegrationDataService;
    this.consGroupId = consumerConfigRequest.groupId();
    this.integrationUuid = consumerConfigRequest.mpdId();
  }

  @Override
  public void run() {
    try {
      // Subscription must come before poll so the processor knows which topics to read.
      parallelConsumer.subscribe(topicList);
      parallelConsumer.poll(pollContext -> {
        // Catching here keeps a failing message from reaching the outer handler, so one bad record
        // does not mark the whole integration as errored.
        try {
          processor.process(pollContext);
        } catch (Exception e) {
          LOG.error("Error during processing record", e);
        }
      });
    } catch (Exception e) {
      // Reached only for failures outside the per-record callback, such as subscribe or poll
      // setup.
      LOG.error("Error during consumer processing", e);
      messageIntegrationDataService.updatePublishAndRunningStatus(
              this.integrationUuid,
              PublishStatus.CONSUMER_ERROR,
              RunningStatus.NOT_RUNNING
      );
    }
  }

  /**
   * Close errors are logged instead of thrown, so a caller closing several runners in a loop still
   * reaches the rest.
   */
  public void shutdown() {
    try {
      parallelConsumer.close();
    } catch (Exception e) {
      LOG.error("Error while shutting down consumer", e);
    }
  }

  public List<String> getTopicList() {
    return topicList;
  }

  public String getConsGroupId() {
    return consGroupId;
  }
}
