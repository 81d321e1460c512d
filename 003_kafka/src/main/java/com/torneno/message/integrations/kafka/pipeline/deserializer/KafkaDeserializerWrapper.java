/*
 * Adapts a Kafka client Deserializer to this pipeline's MessageDeserializer, pairing it with a
 * Type given by the caller so getType needs no inference.
 */
package com.torneno.message.integrations.kafka.pipeline.deserializer;

import com.torneno.core.expr.portable.Type;

import org.apache.kafka.common.serialization.Deserializer;

public class KafkaDeserializerWrapper<T> extends AbstractMessageDeserializer<T> {

  private final Deserializer<T> kafkaDeserializer;
  private final Type<T> type;

  public KafkaDeserializerWrapper(Deserializer<T> kafkaDeserializer, Type<T> type) {
    this.kafkaDeserializer = kafkaDeserializer;
    this.type = type;
  }

  @Override
  public T doDeserialize(byte[] data) {
    // The topic is passed as null, so the wrapped deserializer receives no topic.
    return kafkaDeserializer.deserialize(null, data);
  }

  @Override
  public Type<T> getType() {
    return type;
  }
}
