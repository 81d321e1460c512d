/*
 * Holds one consumed Kafka record as it moves through the processing pipeline. The raw key, value,
 * headers and topic are copied from the record at construction. The data types and the
 * deserialized key and value are filled in later through setters as each stage succeeds, while a
 * per-record metric holder collects pass flags and timings for logging.
 */
package com.torneno.message.integrations.kafka.pipeline;

import com.torneno.core.expr.portable.Type;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.model.MessageMetricHolder;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.header.Headers;

/**
 * Stores the state for a single Kafka record.
 */
public class KafkaMessageContext<K, V> {
  private final byte[] rawKey;
  private final byte[] rawValue;
  private final Headers headers;
  /**
   * Stays null until the pipeline sets it from the key deserializer, as do the value type and the
   * deserialized key and value below.
   */
  private Type<K> keyDataType;
  private Type<V> valueDataType;
  private K deserializedKey;
  /**
   * The pipeline deserializes the value again while this is still null, so it is filled before the
   * record is handled.
   */
  private V deserializedValue;
  private final String topic;
  private final MessageMetricHolder messageMetricHolder;

  public KafkaMessageContext(ConsumerRecord<byte[], byte[]> consumerRecord, MessageIntegrationData integrationData) {
    this.rawKey = consumerRecord.key();
    this.rawValue = consumerRecord.value();
    this.headers = consumerRecord.headers();
    this.topic = consumerRecord.topic();
    // Gives each context its own metric holder, tied to this record and the integration uuid.
    this.messageMetricHolder = new MessageMetricHolder(consumerRecord, integrationData.uuid());
  }

  public byte[] getRawKey() {
    return rawKey;
  }

  public byte[] getRawValue() {
    return rawValue;
  }

  public Headers getHeaders() {
    return headers;
  }

  public Type<K> getKeyDataType() {
    return keyDataType;
  }

  public void setKeyDataType(Type<K> keyDataType) {
    this.keyDataType = keyDataType;
  }

  public Type<V> getValueDataType() {
    return valueDataType;
  }

  public void setValueDataType(Type<V> valueDataType) {
    this.valueDataType = valueDataType;
  }

  public K getDeserializedKey() {
    return deserializedKey;
  }

  public void setDeserializedKey(K deserializedKey) {
    this.deserializedKey = deserializedKey;
  }

  public V getDeserializedValue() {
    return deserializedValue;
  }

  public void setDeserializedValue(V deserializedValue) {
    this.deserializedValue = deserializedValue;
  }

  public String getTopic() {
    return topic;
  }

  public MessageMetricHolder getMessageMetricHolder() {
    return messageMetricHolder;
  }
}
