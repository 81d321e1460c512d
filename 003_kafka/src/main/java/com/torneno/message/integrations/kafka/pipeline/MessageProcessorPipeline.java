package com.torneno.message.integrations.kafka.pipeline;

import com.torneno.message.integrations.kafka.enums.MessageProcessStep;
import com.torneno.message.integrations.kafka.exceptions.MessageDeserializationException;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationsMetricsLogger;
import com.torneno.message.integrations.kafka.pipeline.deserializer.MessageDeserializer;
import com.torneno.message.integrations.kafka.pipeline.filter.MessageFilter;
import com.torneno.message.integrations.kafka.pipeline.handler.MessageHandler;
import com.torneno.message.integrations.kafka.util.FailedMessageHandler;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Handles processing Kafka records through configured filter, deserialize and handler phases.
 *
 * Generic types are for the deserialized key and value.
 */
public final class MessageProcessorPipeline<K, V> {

  private final MessageFilter<K, V> filter;
  private final MessageDeserializer<K> keyDeserializer;
  private final MessageDeserializer<V> valueDeserializer;
  private final MessageHandler<K, V> handler;
  private final MessageIntegrationData integrationData;

  private MessageProcessorPipeline(Builder<K, V> builder) {
    this.filter = builder.filter;
    this.keyDeserializer = builder.keyDeserializer;
    this.valueDeserializer = builder.valueDeserializer;
    this.handler = builder.handler;
    this.integrationData = builder.integrationData;
  }

  /**
   * Non-test run. The result of the two-argument overload is discarded because it is null in this
   * mode.
   */
  public void process(Stream<ConsumerRecord<byte[], byte[]>> records) {
    process(records, false);
  }

  /**
   * Processes the given stream of Kafka records using the configured pipeline. If {@code isTestConsumption} is true,
   * it returns a list of {@link KafkaMessageContext} objects containing the processing results for each record.
   *
   * @param records the stream of Kafka records to process
   * @param isTestConsumption if true, the message values are always deserialized and the contexts are also returned
   * @return a list of {@link KafkaMessageContext} objects representing the processed records if {@code isTestConsumption}
   *         is true; otherwise {@code null}
   */
  public List<KafkaMessageContext<K, V>> process(Stream<ConsumerRecord<byte[], byte[]>> records, boolean isTestConsumption) {
    // Contexts are collected in a list first. This lets metrics and test results cover every
    // record, including ones later dropped by deserialization failures or the filter. The input
    // stream is consumed here.
    List<KafkaMessageContext<K, V>> initialContexts = records.map(cRecord -> new KafkaMessageContext<K, V>(cRecord, integrationData))
        .toList();

    // Order matters. The key, and the value only when filters need it, are decoded before
    // filtering so the filter can read them. Other values are decoded only for records that pass,
    // which avoids parsing bodies that would be discarded. A null context marks a failed decode
    // and drops the record.
    List<KafkaMessageContext<K, V>> contexts = initialContexts.stream()
        .map(c -> this.createAndInitializeContext(c, isTestConsumption))
        .filter(context -> context != null && filter.doFilter(context))
        .map(this::ensureDeserializedValue)
        .filter(Objects::nonNull)
        .toList();

    // Receives only records that decoded and passed the filter. It is called even when that list
    // is empty.
    handler.handle(contexts, integrationData.batchingEnabled());
    // Metrics cover all records, not just the handled ones.
    MessageIntegrationsMetricsLogger.logMetrics(initialContexts);
    // Test callers get every record's context, including dropped and failed ones.
    return isTestConsumption ? initialContexts : null;
  }


  /*
   * Creates and initializes a KafkaMessageContext with deserialized key and optionally value.
   *
   * <p>This method sets the data types and deserialized values for key and value based on configured deserializers.
   * The value is deserialized only if message body is used in filters or if we are consuming messages within test consumer
   *
   * <p>Returns null if deserialization fails to prevent processing of invalid messages.
   *
   * @param context the initial KafkaMessageContext containing raw key and value data
   * @param isTestConsumption Flag indicating if this is test consumption mode which requires full deserialization
   * @return the initialized KafkaMessageContext, or null if deserialization fails
   */
  private KafkaMessageContext<K, V> createAndInitializeContext(KafkaMessageContext<K, V> context, boolean isTestConsumption) {
    try {
      // Types are set before any decoding, so a context that fails later still carries them in
      // initialContexts.
      context.setKeyDataType(keyDeserializer.getType());
      context.setValueDataType(valueDeserializer.getType());
      context.setDeserializedKey(getDeserializedKey(context));
      // The value is decoded early only in test mode or when the filter expression reads the
      // message body.
      if (isTestConsumption || integrationData.isMsgBodyUsedInFilterExp()) {
        context.setDeserializedValue(getDeserializedValue(context));
      }
      return context;
    } catch (MessageDeserializationException e) {
      return null;
    }
  }

  private KafkaMessageContext<K, V> ensureDeserializedValue(KafkaMessageContext<K, V> context) {
    try {
      // Skips records whose value was already decoded in createAndInitializeContext.
      if (context.getDeserializedValue() == null) {
        context.setDeserializedValue(getDeserializedValue(context));
      }
      return context;
    } catch (MessageDeserializationException e) {
      return null;
    }
  }

  /**
   * Elapsed time is recorded in finally, so failed attempts are timed too. The pass flag is set
   * only on success. Failures are reported to FailedMessageHandler and rethrown. Callers catch
   * only MessageDeserializationException, so any other exception escapes process before the
   * handler runs.
   */
  private V getDeserializedValue(KafkaMessageContext<K, V> context) {
    var sw = StopWatch.createStarted();
    try {
      var deserialized = valueDeserializer.deserialize(context.getRawValue(), context.getTopic());
      context.getMessageMetricHolder().setDeserializeValuePass(true);
      return deserialized;
    } catch (Exception e) {
      FailedMessageHandler.handle(MessageProcessStep.DESERIALIZING_BODY, context, e);
      throw e;
    } finally {
      context.getMessageMetricHolder().setValueDeserializeTimeMs(sw);
    }
  }

  /**
   * Same contract as getDeserializedValue, applied to the key.
   */
  private K getDeserializedKey(KafkaMessageContext<K, V> context) {
    var sw = StopWatch.createStarted();
    try {
      var deserialized = keyDeserializer.deserialize(context.getRawKey(), context.getTopic());
      context.getMessageMetricHolder().setDeserializeKeyPass(true);
      return deserialized;
    } catch (Exception e) {
      FailedMessageHandler.handle(MessageProcessStep.DESERIALIZING_KEY, context, e);
      throw e;
    } finally {
      context.getMessageMetricHolder().setKeyDeserializeTimeMs(sw);
    }
  }

  public static <K, V> Builder<K, V> builder() {
    return new Builder<>();
  }

  /**
   * build() performs no checks. All five parts must be set, or process fails on a null field.
   */
  public static class Builder<K, V> {
    private MessageFilter<K, V> filter;
    private MessageDeserializer<K> keyDeserializer;
    private MessageDeserializer<V> valueDeserializer;
    private MessageHandler<K, V> handler;
    private MessageIntegrationData integrationData;

    public Builder<K, V> filter(MessageFilter<K, V> filter) {
      this.filter = filter;
      return this;
    }

    public Builder<K, V> keyDeserializer(MessageDeserializer<K> keyDeserializer) {
      this.keyDeserializer = keyDeserializer;
      return this;
    }

    public Builder<K, V> valueDeserializer(MessageDeserializer<V> valueDeserializer) {
      this.valueDeserializer = valueDeserializer;
      return this;
    }

    public Builder<K, V> handler(MessageHandler<K, V> handler) {
      this.handler = handler;
      return this;
    }

    public Builder<K, V> integrationData(MessageIntegrationData integrationData) {
      this.integrationData = integrationData;
      return this;
    }

    public MessageProcessorPipeline<K, V> build() {
      return new MessageProcessorPipeline<>(this);
    }

  }
}
