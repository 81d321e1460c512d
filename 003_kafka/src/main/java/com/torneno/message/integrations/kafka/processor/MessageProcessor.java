/*
 * Contract for consuming one batch of raw key and value records from a parallel-consumer poll.
 */
package com.torneno.message.integrations.kafka.processor;

import io.confluent.parallelconsumer.PollContext;

public interface MessageProcessor {

  void process(PollContext<byte[], byte[]> pollContext);

}
