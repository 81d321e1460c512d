package com.torneno.message.integrations.kafka.services;

import com.torneno.message.integrations.kafka.model.KafkaConnectedSystemData;

/**
 * Builds the broker address and authentication settings a consumer needs from a stored connected
 * system.
 */
public interface KafkaConnectedSystemService {
  /**
   * Returns the KafkaConnectedSystemData object to be able to create Kafka Consumer and connect to broker and fetch msgs.
   * @param connSysUuid: uuid for the connected system
   * @return the Kafka connected system data
   */
  KafkaConnectedSystemData get(String connSysUuid);
}
