package com.torneno.message.integrations.kafka.pipeline.filter;

import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;

/**
 * A filter that determines whether a {@link KafkaMessageContext}
 * should be processed by subsequent messages pipeline components (deserializers, handlers etc.)
 * If the encompassing message is filtered out its completion time is updated as message metric.
 *
 * @param <K> key type
 * @param <V> value type
 */
public interface MessageFilter<K, V> {

  /**
   * Determines whether a {@link KafkaMessageContext}
   * should be processed by subsequent messages pipeline components (deserializers, handlers etc.)
   *
   * @param context a message context that encapsulates a byte array value of a message
   *                and its extra data, e.g. message metrics
   * @return true if the message should be processed further, false otherwise
   */
  boolean doFilter(KafkaMessageContext<K, V> context);

}
