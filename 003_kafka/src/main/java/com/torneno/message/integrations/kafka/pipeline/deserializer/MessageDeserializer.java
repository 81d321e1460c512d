/*
 * Contract for turning a record's raw bytes into a typed value, together with that value's Type.
 */
package com.torneno.message.integrations.kafka.pipeline.deserializer;

import com.torneno.core.expr.portable.Type;

public interface MessageDeserializer<T> {

  T deserialize(byte[] data, String topic);

  Type<T> getType();
}
