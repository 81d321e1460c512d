/*
 * Lets every message through and, since it does not extend the base filter, records no filter
 * metrics or timing.
 */
package com.torneno.message.integrations.kafka.pipeline.filter;

import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;

public class NoOpMessageFilter<K, V> implements MessageFilter<K, V> {

  @Override
  public boolean doFilter(KafkaMessageContext<K, V> context) {
    return true;
  }

}
