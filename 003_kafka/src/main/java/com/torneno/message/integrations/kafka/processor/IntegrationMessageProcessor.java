/*
 * Consumes integration requests: each polled record's value is read as UTF-8 JSON into an
 * IntegrationRequest and passed to IntegrationRequestProcessor, one record at a time in poll
 * order. Failures at either step are logged and counted but never thrown, so one bad record does
 * not stop the rest of the poll.
 */
package com.torneno.message.integrations.kafka.processor;

import com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationsMetricsLogger;
import com.torneno.message.integrations.kafka.services.IntegrationRequestProcessor;
import com.torneno.message.integrations.model.IntegrationRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.parallelconsumer.PollContext;

import java.nio.charset.StandardCharsets;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntegrationMessageProcessor implements MessageProcessor{

  private static final Logger LOG = LoggerFactory.getLogger(IntegrationMessageProcessor.class);

  /**
   * One shared ObjectMapper serves every record; with default settings, an unknown JSON field
   * fails the mapping.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final IntegrationRequestProcessor processorService;

  public IntegrationMessageProcessor(IntegrationRequestProcessor processorService) {
    this.processorService = processorService;
  }

  @Override
  public void process(PollContext<byte[], byte[]> pollContext) {
    // forEachOrdered keeps records in stream order, so requests are processed in the order they
    // were polled.
    pollContext.streamConsumerRecords().forEachOrdered(this::processRecord);
  }

  private void processRecord(ConsumerRecord<byte[], byte[]> consumerRecord) {
    // A null record value, such as a tombstone, stays null and fails the mapping below.
    String recordValue = consumerRecord.value() == null ? null : new String(consumerRecord.value(), StandardCharsets.UTF_8);
    LOG.info("Received new integration request {}", recordValue);
    // Declared outside the try so the processing step and its error path can read it.
    IntegrationRequest integrationRequest = null;
    try {
      integrationRequest = MAPPER.readValue(recordValue, IntegrationRequest.class);
    } catch (Exception e){
      LOG.error("Mapping consumer record value [{}] to IntegrationRequest failed", recordValue, e);
      // The producer keys each request by its integration uuid.
      MessageIntegrationsMetricsLogger.incCount(MessageIntegrationMetricsEnum.CONSUMER_CREATION_FAILURE,
              consumerRecord.key() == null ? "" : new String(consumerRecord.key(), StandardCharsets.UTF_8));
      // Returning skips processing, and the record is not retried here.
      return;
    }
    try {
      processorService.process(integrationRequest);
    } catch (Exception e) {
      LOG.error("Processing IntegrationRequest [{}] failed", integrationRequest, e);
      // Mapping and processing failures both count under CONSUMER_CREATION_FAILURE, labelled with
      // the integration uuid.
      MessageIntegrationsMetricsLogger.incCount(MessageIntegrationMetricsEnum.CONSUMER_CREATION_FAILURE,
              integrationRequest.integrationUuid());
    }
  }

}
