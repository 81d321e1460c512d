package com.torneno.message.integrations.kafka.pipeline.handler;

import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;

import java.util.List;

/**
 * Message handler that receives {@link KafkaMessageContext}
 * and invokes corresponding handler expression or other available handling implementation.
 * Handling a message can succeed or fail:
 * message is treated as successfully handled if this method returns with no exceptions,
 * otherwise message is treated as failed handled.
 * If the encompassing message is failed to be handled its completion time is updated as message metric.
 *
 * @param <K> key type
 * @param <V> value type
 */
public interface MessageHandler<K, V> {

  /**
   * Handles a list of {@link KafkaMessageContext}s that were successfully deserialized (and filtered).
   *
   * @param contexts a list of message contexts that encapsulate deserialized message values
   *                 and their extra data, e.g. message metrics
   */
  void handle(List<KafkaMessageContext<K, V>> contexts, boolean batch);

}
