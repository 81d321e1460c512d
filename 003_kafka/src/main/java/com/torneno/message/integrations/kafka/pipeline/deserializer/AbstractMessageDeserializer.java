/*
 * Gives every deserializer one failure path: subclasses decode raw bytes in doDeserialize, and
 * deserialize logs any exception and rethrows it wrapped in MessageDeserializationException.
 */
package com.torneno.message.integrations.kafka.pipeline.deserializer;

import com.torneno.message.integrations.kafka.exceptions.MessageDeserializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMessageDeserializer<T> implements MessageDeserializer<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMessageDeserializer.class);

  @Override
  public T deserialize(byte[] data, String topic) {
    try {
      return doDeserialize(data);
    } catch (Exception e) {
      LOGGER.error("An error occurred during deserialization: {}", e.getMessage(), e);
      // Callers therefore see one exception type whatever the decoder threw, with the original
      // attached as the cause.
      throw new MessageDeserializationException("An error occurred during deserialization", e);
    }
  }

  protected abstract T doDeserialize(byte[] data);

}
