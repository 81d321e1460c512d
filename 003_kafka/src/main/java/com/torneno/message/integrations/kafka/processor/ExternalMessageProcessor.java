package com.torneno.message.integrations.kafka.processor;

import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.pipeline.MessageProcessorPipeline;
import com.torneno.message.integrations.kafka.pipeline.MessageProcessorPipelineFactory;

import io.confluent.parallelconsumer.PollContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of the message processor server as a wrapper around its message processor pipeline.
 * It receives and delegates to the pipeline the messages from the Kafka topic fetched using the parallel consumer.
 */
public class ExternalMessageProcessor implements MessageProcessor {
  private static final Logger LOG = LoggerFactory.getLogger(ExternalMessageProcessor.class);
  private final MessageProcessorPipeline<?, ?> processorPipeline;

  public ExternalMessageProcessor(
          MessageProcessorPipelineFactory pipelineFactory,
          MessageIntegrationData messageIntegrationData) {
    LOG.info("Initializing the message processor for the message executor id : {} and name : {}",
            messageIntegrationData.uuid(), messageIntegrationData.name());
    // The pipeline is built once per processor from the integration data and reused for every
    // poll.
    processorPipeline = pipelineFactory.createPipeline(messageIntegrationData);
  }

  @Override
  public void process(PollContext<byte[], byte[]> pollContext) {
    // A null or empty poll is skipped, so the pipeline never sees an empty stream.
    if (pollContext == null || pollContext.size() == 0) {
      return;
    }

    processorPipeline.process(pollContext.streamConsumerRecords());
  }
}
