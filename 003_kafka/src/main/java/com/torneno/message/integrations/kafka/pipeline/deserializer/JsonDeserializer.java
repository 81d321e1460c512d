/*
 * Decodes a message value as UTF-8 JSON text into a map, reporting Type.MAP as its result type.
 */
package com.torneno.message.integrations.kafka.pipeline.deserializer;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;

import java.nio.charset.StandardCharsets;

public class JsonDeserializer extends AbstractMessageDeserializer<ImmutableDictionary>  {

  @Override
  public ImmutableDictionary doDeserialize(byte[] data) {
    // A result that is not an ImmutableDictionary fails the cast, and deserialize wraps that
    // failure like any other.
    return (ImmutableDictionary) Type.MAP.fromJson(new String(data, StandardCharsets.UTF_8));
  }

  @Override
  public Type<ImmutableDictionary> getType() {
    return Type.MAP;
  }

}
